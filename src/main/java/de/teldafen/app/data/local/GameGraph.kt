/*
 * Loads one games row together with every players and turns row whose gameId equals that game's
 * id.
 */
package de.teldafen.app.data.local

import androidx.room.Embedded
import androidx.room.Relation

data class GameGraph(
    @Embedded val game: GameRow,
    @Relation(parentColumn = "id", entityColumn = "gameId") val players: List<PlayerRow>,
    @Relation(parentColumn = "id", entityColumn = "gameId") val turns: List<TurnRow>
)
