/*
 * Stores each game as a game row, player rows and turn rows, and rebuilds it by replaying every
 * turn through RuleEngine, so stored scores must match the rules. Every write holds one mutex; all
 * writes except delete and deleteHistory also run inside a database transaction. Changes go
 * through mutate, which reloads the game, rejects a stale revision, applies a GamePlay step and
 * updates the game row, while each step rewrites only the turn rows it touches. Reads run restore
 * on Dispatchers.Default, so a failed check reaches the flow's collector.
 */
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
import androidx.room.withTransaction
import de.teldafen.app.data.local.GameDatabase
import de.teldafen.app.data.local.PlayerRow
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.domain.usecase.GamePlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * status is derived from finished, and ruleVersion is copied from the rule set so restore can
 * compare the two.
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

/**
 * index becomes turnIndex; callers pass the turn's position in the game's turn list.
 */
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
    // A row whose rule set reports a different version than the stored one is refused before
    // anything is replayed.
    check(game.ruleVersion == game.ruleSet.version) { "Unbekannte Regelversion." }
    // Seats must run 0, 1, 2 and so on: with seats 0 and 2, the second row sits at index 1 and
    // fails.
    val restoredPlayers = players.sortedBy { it.seatIndex }.mapIndexed { index, row ->
        check(row.seatIndex == index)
        Player(row.id, row.name)
    }
    // Names.error returning null means the stored names are accepted.
    check(Names.error(restoredPlayers.map { it.name }) == null)
    // Starts with no turns, so each turn below is scored against only the turns before it.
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
        // Replaying must reproduce the stored type, base and extra points exactly.
        check(RuleEngine.replayAward(game, turn) == turn.award) {
            "Gespeicherte Wertung stimmt nicht mit dem Verlauf überein."
        }
        // Appending only after the check lets later turns see this one when they are replayed.
        game = game.copy(turns = game.turns + turn)
    }
    // Fields other than status are copied from the stored row, so this mainly checks the stored
    // status against the status produced by the replay.
    check(this.game == game.row())
    check(game.finished == (game.completedAt != null))
    return game
}

/**
 * now is the clock for every timestamp, and it can be replaced.
 */
class GameRepository(private val db: GameDatabase, private val now: () -> Long = System::currentTimeMillis) {
    private val dao = db.games()
    /**
     * Serializes writes made through this instance.
     */
    private val mutex = Mutex()

    /**
     * Emits null while no game has this id.
     */
    fun watch(id: String): Flow<Game?> = dao.watch(id).map { it?.restore() }.flowOn(Dispatchers.Default)
    fun list(completed: Boolean, limit: Int): Flow<List<Game>> = dao.list(if (completed) "COMPLETED" else "ACTIVE", limit).map { it.map(GameGraph::restore) }.flowOn(Dispatchers.Default)

    /**
     * The game and its players are inserted together, so no game row is committed without its
     * players.
     */
    suspend fun start(names: List<String>, rules: RuleSet): Game = mutex.withLock {
        val game = GamePlay.start(names, rules, now())
        db.withTransaction {
            dao.insert(game.row())
            dao.insertPlayers(game.players.mapIndexed { i, p -> PlayerRow(p.id, game.id, p.name, i) })
        }
        game
    }

    private suspend fun mutate(id: String, revision: Long, change: suspend (Game) -> Game): Game = mutex.withLock {
        db.withTransaction {
            val current = requireNotNull(dao.get(id)) { "Partie nicht gefunden." }.restore()
            // Callers pass the revision they last saw, so an edit made from outdated state is
            // refused.
            require(current.revision == revision) { "Die Partie hat sich geändert. Bitte den aktuellen Stand öffnen." }
            // change runs inside the transaction, so its turn writes and the game update are
            // committed or rolled back together.
            change(current).also { dao.update(it.row()) }
        }
    }

    suspend fun record(id: String, revision: Long, move: Move): Game = mutate(id, revision) { game ->
        val next = GamePlay.append(game, move, now())
        // Only the new turn is written: in a game with three turns, it gets turnIndex 3.
        dao.insertTurns(listOf(next.turns.last().row(id, game.turns.size)))
        next
    }

    suspend fun correct(id: String, revision: Long, index: Int, move: Move): Game = mutate(id, revision) { game ->
        val next = GamePlay.correct(game, index, move, now())
        dao.truncate(id, index)
        // Every turn from index on is written again from next: with index 2 and five turns, they
        // get turnIndex 2, 3 and 4.
        dao.insertTurns(next.turns.drop(index).mapIndexed { offset, turn -> turn.row(id, offset + index) })
        next
    }

    suspend fun resetFrom(id: String, revision: Long, index: Int): Game = mutate(id, revision) { game ->
        GamePlay.resetFrom(game, index, now()).also { dao.truncate(id, index) }
    }

    /**
     * Uses the caller's copy of revision, so undo fails if the game changed after that copy was
     * read.
     */
    suspend fun undo(game: Game): Game = resetFrom(game.id, game.revision, game.turns.lastIndex)
    /**
     * Holds the mutex but runs without a transaction.
     */
    suspend fun delete(id: String): Unit = mutex.withLock { dao.delete(id) }
    suspend fun deleteHistory(): Unit = mutex.withLock { dao.deleteHistory() }
}
