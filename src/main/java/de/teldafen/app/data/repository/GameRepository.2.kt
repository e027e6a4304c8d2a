package de.teldafen.app.data.repository

import androidx.room.withTransaction
import de.teldafen.app.data.local.GameDatabase
import de.teldafen.app.data.local.GameGraph
import de.teldafen.app.data.local.PlayerRow
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.domain.usecase.GamePlay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GameRepository(private val db: GameDatabase, private val now: () -> Long = System::currentTimeMillis) {
    private val dao = db.games()
    private val mutex = Mutex()

    /**
     * Restoring runs on Dispatchers.Default, not on the collector's thread.
     */
    fun watch(id: String): Flow<Game?> = dao.watch(id).map { it?.restore() }.flowOn(Dispatchers.Default)
    fun list(completed: Boolean, limit: Int): Flow<List<Game>> = dao.list(if (completed) "COMPLETED" else "ACTIVE", limit).map { it.map(GameGraph::restore) }.flowOn(Dispatchers.Default)

    suspend fun start(names: List<String>, rules: RuleSet): Game = mutex.withLock {
        val game = GamePlay.start(names, rules, now())
        db.withTransaction {
            dao.insert(game.row())
            // Player order is stored as the list position.
            dao.insertPlayers(game.players.mapIndexed { i, p -> PlayerRow(p.id, game.id, p.name, i) })
        }
        game
    }

    /**
     * The mutex serializes writers in this process, and the transaction keeps turn rows and the
     * game row in step.
     */
    private suspend fun mutate(id: String, revision: Long, change: suspend (Game) -> Game): Game = mutex.withLock {
        db.withTransaction {
            val current = requireNotNull(dao.get(id)) { "Partie nicht gefunden." }.restore()
            // Rejects edits based on an older state, so two screens can't overwrite each other. A
            // thrown error rolls back the turn rows too.
            require(current.revision == revision) { "Die Partie hat sich geändert. Bitte den aktuellen Stand öffnen." }
            change(current).also { dao.update(it.row()) }
        }
    }

    suspend fun record(id: String, revision: Long, move: Move): Game = mutate(id, revision) { game ->
        val next = GamePlay.append(game, move, now())
        // The new turn takes the old turn count as its position: with 5 turns stored, it gets
        // position 5.
        dao.insertTurns(listOf(next.turns.last().row(id, game.turns.size)))
        next
    }

    suspend fun correct(id: String, revision: Long, index: Int, move: Move): Game = mutate(id, revision) { game ->
        val next = GamePlay.correct(game, index, move, now())
        // Rows from index on are replaced. Offsets restart at zero, so adding index gives absolute
        // positions: index 2 writes 2, 3, 4.
        dao.truncate(id, index)
        dao.insertTurns(next.turns.drop(index).mapIndexed { offset, turn -> turn.row(id, offset + index) })
        next
    }

    suspend fun resetFrom(id: String, revision: Long, index: Int): Game = mutate(id, revision) { game ->
        GamePlay.resetFrom(game, index, now()).also { dao.truncate(id, index) }
    }

    suspend fun undo(game: Game): Game = resetFrom(game.id, game.revision, game.turns.lastIndex)
    suspend fun delete(id: String): Unit = mutex.withLock { dao.delete(id) }
    suspend fun deleteHistory(): Unit = mutex.withLock { dao.deleteHistory() }
}
