package de.teldafen.app.domain.usecase

import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.Names
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.domain.model.Turn
import de.teldafen.app.domain.model.newId
import de.teldafen.app.domain.scoring.RuleEngine

/**
 * Game core logic: appending turns, finishing the game, correcting with a full replay,
 * and resetting to an earlier state.
 * Identity and time are injected — domain logic stays deterministic.
 */
object GamePlay {

    /** Start a new game with the given players and rules. */
    fun start(names: List<String>, rules: RuleSet, now: Long): Game {
        // Names are checked before any id is created, and the validation message becomes the
        // exception text.
        Names.error(names)?.let { throw IllegalArgumentException(it) }
        return Game(
            id = newId(),
            rules = rules,
            players = names.map { Player(newId(), it.trim()) },
            turns = emptyList(),
            createdAt = now,
            updatedAt = now,
            completedAt = null,
        )
    }

    /**
     * Append a turn for [move], evaluated against the current state.
     * Game end is detected automatically and recorded in `completedAt`.
     */
    fun append(game: Game, move: Move, now: Long, id: String = newId()): Game {
        // The award is evaluated against the state before this turn is added.
        val award = RuleEngine.evaluate(game, move)
        val updated = game.copy(
            turns = game.turns + Turn(id, move, award, now, now),
            updatedAt = now,
            revision = game.revision + 1,
        )
        // The finish time is set in the same step as the turn that completes the game.
        return if (updated.finished) updated.copy(completedAt = now) else updated
    }

    /**
     * Roll the game back to the state before turn [index]: discard that turn and all
     * later ones. [index] is the first turn removed (0-based).
     */
    fun resetFrom(game: Game, index: Int, now: Long): Game {
        // An empty game has no valid index. Index 0 removes every turn.
        require(index in game.turns.indices) { "Kein Zug zum Zurücksetzen." }
        return game.copy(
            turns = game.turns.take(index),
            updatedAt = now,
            // At least one turn goes, so the game is running again.
            completedAt = null,
            revision = game.revision + 1,
        )
    }

    /**
     * Correct the entry at [index]: replace it and evaluate all later entries again.
     * A replay that turns out invalid stops with [ReplayConflict] at the conflicting move.
     */
    fun correct(game: Game, index: Int, replacement: Move, now: Long): Game {
        // A correction cannot move a turn to another player.
        require(index in game.turns.indices) { "Unbekannter Zug." }
        require(replacement.playerId == game.turns[index].move.playerId) {
            "Die Person darf sich nicht ändern."
        }
        // Turns before index stay as they are; the rest is replayed on top of them.
        val replaced = game.turns.take(index).toMutableList()
        // Turns are replayed in order, so each one is evaluated against the prefix already
        // rebuilt.
        for (i in index until game.turns.size) {
            val turn = game.turns[i]
            val move = if (i == index) replacement else turn.move
            val award = try {
                // Only the replacement is evaluated as a new move. Later turns keep their moves
                // and only get new awards.
                if (i == index) RuleEngine.evaluate(game.copy(turns = replaced.toList()), replacement)
                else RuleEngine.replayAward(game.copy(turns = replaced.toList()), turn)
            } catch (conflict: IllegalArgumentException) {
                // The conflict carries the 0-based position. Its message counts from 1.
                throw ReplayConflict(i, conflict.message ?: "")
            }
            replaced += turn.copy(
                move = move,
                award = award,
                // Keep the original time for turns whose move and award did not change.
                updatedAt = if (turn.move == move && turn.award == award) turn.updatedAt else now,
            )
        }
        // The existing finish time is kept.
        return game.copy(turns = replaced, updatedAt = now, revision = game.revision + 1)
    }
}
