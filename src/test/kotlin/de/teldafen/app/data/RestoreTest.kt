/*
 * Checks that GameRepository rebuilds stored games exactly and refuses rows that disagree with the
 * recorded turns. Games are written through the repository, then individual rows are edited
 * through the DAO. A refused game makes both watch and list throw IllegalStateException. It also
 * checks that undoing the last turn of a finished game stores it as running again.
 */
package de.teldafen.app.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import de.teldafen.app.data.local.GameDatabase
import de.teldafen.app.data.local.PlayerRow
import de.teldafen.app.data.local.TurnRow
import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.domain.model.*
import de.teldafen.app.domain.model.Category.*
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RestoreTest {
    /**
     * In-memory database; main-thread queries are allowed because the tests call suspend functions
     * with runBlocking on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), GameDatabase::class.java)
        .allowMainThreadQueries().build()
    private val repo = GameRepository(db)
    private val dao = db.games()

    @After fun close() = db.close()

    private fun roll(vararg d: Int) = DiceRoll(d.toList())

    /** A: KNIFFEL, B: CHANCE, A: FOURS as joker. */
    private suspend fun threeTurns(): Game {
        var g = repo.start(listOf("Anna", "Ben"), RuleSet.CLASSIC_CURRENT_V1)
        g = repo.record(g.id, g.revision, Move(g.players[0].id, KNIFFEL, roll(6, 6, 6, 6, 6)))
        g = repo.record(g.id, g.revision, Move(g.players[1].id, CHANCE, roll(1, 2, 3, 4, 5)))
        return repo.record(g.id, g.revision, Move(g.players[0].id, FOURS, roll(4, 4, 4, 4, 4)))
    }

    /**
     * The bad game is deleted afterwards, because while it exists every list call would keep
     * throwing and break the next check.
     */
    private fun assertRefused(g: Game, completed: Boolean = false) {
        assertThrows(IllegalStateException::class.java) { runBlocking { repo.watch(g.id).first() } }
        assertThrows(IllegalStateException::class.java) { runBlocking { repo.list(completed, 10).first() } }
        runBlocking { repo.delete(g.id) }
    }

    @Test fun playedGameRestoresEqual() = runBlocking {
        val g = threeTurns()
        assertEquals(Award(EntryType.JOKER, 20, 50), g.turns[2].award)
        assertEquals(g, repo.watch(g.id).first())
        assertEquals(listOf(g), repo.list(false, 10).first())
    }

    @Test fun tamperedRowsAreRefused() = runBlocking {
        // Each case starts a fresh game and replaces its stored third turn with a changed copy.
        suspend fun tamperLastTurn(change: (TurnRow) -> TurnRow): Game {
            val g = threeTurns()
            val last = dao.get(g.id)!!.turns.single { it.turnIndex == 2 }
            dao.truncate(g.id, 2)
            dao.insertTurns(listOf(change(last)))
            return g
        }
        // Base points of 19 do not match the stored dice, and turn index 3 leaves a gap after
        // index 1.
        assertRefused(tamperLastTurn { it.copy(basePoints = 19) })
        assertRefused(tamperLastTurn { it.copy(turnIndex = 3) })

        val seats = threeTurns()
        // A third seat that no turn accounts for is also refused.
        dao.insertPlayers(listOf(PlayerRow("x", seats.id, "Cleo", 3)))
        assertRefused(seats)

        val status = threeTurns()
        dao.update(dao.get(status.id)!!.game.copy(status = "COMPLETED"))
        assertRefused(status, completed = true)

        val done = threeTurns()
        // A completion time on a game that is still running is refused as well.
        dao.update(dao.get(done.id)!!.game.copy(completedAt = 5))
        assertRefused(done)
    }

    @Test fun undoOfFinishedGameLoadsAsRunning() = runBlocking {
        var g = repo.start(listOf("Anna", "Ben"), RuleSet.CHAMPIONSHIP_V1)
        // 26 strikes, one field per player in order, fill a two-player Championship block.
        for (k in 0 until 26) g = repo.record(g.id, g.revision, Move(g.players[k % 2].id, Category.entries[k / 2], null, cross = true))
        assertTrue(g.finished)
        assertEquals(listOf(g), repo.list(true, 10).first())
        // Undo clears completedAt, so the game moves from the finished list back to the running
        // one.
        val undone = repo.undo(g)
        assertNull(undone.completedAt)
        assertEquals(25, undone.turns.size)
        assertEquals(undone, repo.watch(g.id).first())
        assertEquals(listOf(undone), repo.list(false, 10).first())
        assertEquals(emptyList<Game>(), repo.list(true, 10).first())
    }
}
