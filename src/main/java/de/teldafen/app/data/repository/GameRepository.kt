package de.teldafen.app.data.repository

import de.teldafen.app.data.local.GameGraph
import de.teldafen.app.data.local.GameRow
import de.teldafen.app.data.local.TurnRow
import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.EntryType
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.Names
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.model.Turn
import de.teldafen.app.domain.scoring.RuleEngine

/**
 * Restore compares this row for equality, so every field here must come from the game.
 */
private fun Game.row() = GameRow(
    id = id,
    createdAt = createdAt,
    updatedAt = updatedAt,
    completedAt = completedAt,
    status = if (finished) "COMPLETED" else "ACTIVE",
    ruleSet = rules,
    ruleVersion = rules.version,
    revision = revision,
)

private fun Turn.row(gameId: String, index: Int) = TurnRow(
    id = id,
    gameId = gameId,
    playerId = move.playerId,
    turnIndex = index,
    category = move.category,
    entryType = award.type,
    dice = move.dice,
    basePoints = award.base,
    extraPoints = award.extra,
    createdAt = createdAt,
    updatedAt = updatedAt,
)

// Rebuilds the game by replaying every stored turn and verifies that the stored rows match the replay.
private fun GameGraph.restore(): Game {
    check(game.ruleVersion == game.ruleSet.version) { "Unbekannte Regelversion." }
    // Seat indices must be exactly 0..n-1. For example, seats 0, 2 fail because the sorted
    // position 1 holds seat 2.
    val restoredPlayers = players.sortedBy { it.seatIndex }.mapIndexed { index, row ->
        check(row.seatIndex == index)
        Player(row.id, row.name)
    }
    check(Names.error(restoredPlayers.map { it.name }) == null)
    var game = Game(
        game.id,
        game.ruleSet,
        restoredPlayers,
        emptyList(),
        createdAt = game.createdAt,
        updatedAt = game.updatedAt,
        completedAt = game.completedAt,
        revision = game.revision,
    )
    turns.sortedBy { it.turnIndex }.forEachIndexed { index, row ->
        check(index == row.turnIndex)
        val move = Move(
            row.playerId,
            row.category,
            row.dice,
            row.entryType == EntryType.CROSSED_OUT,
        )
        val turn = Turn(
            row.id,
            move,
            Award(row.entryType, row.basePoints, row.extraPoints),
            row.createdAt,
            row.updatedAt,
        )
        // The award is recomputed from the turns before this one, so this check must come before
        // appending.
        check(RuleEngine.replayAward(game, turn) == turn.award) {
            "Gespeicherte Wertung stimmt nicht mit dem Verlauf überein."
        }
        game = game.copy(turns = game.turns + turn)
    }
    // Every stored game field, including status and revision, must equal the row derived from the
    // rebuilt game.
    check(this.game == game.row())
    check(game.finished == (game.completedAt != null))
    return game
}
