/*
 * Stored form of one scored turn: the move, its award split into base and extra points, and its
 * place in the game.
 */
package de.teldafen.app.data.local

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.EntryType

/**
 * turnIndex must run from zero without gaps within a game.
 */
data class TurnRow(
    val id: String,
    val gameId: String,
    val playerId: String,
    val turnIndex: Int,
    val category: Category,
    val entryType: EntryType,
    val dice: DiceRoll?,
    val basePoints: Int,
    val extraPoints: Int,
    val createdAt: Long,
    val updatedAt: Long,
)
