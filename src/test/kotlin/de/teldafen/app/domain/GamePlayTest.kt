/*
 * Exercises the GamePlay use cases and the strategy tables through their public API: starting a
 * two-player game, appending moves until the board is full, rewinding with resetFrom, correcting
 * an earlier turn so that later turns are re-evaluated, and ranking the options previewTurn
 * offers. Games are built with start and append, or with the played and roll helpers from
 * ScoringTest.kt. Those helpers rely on append handing the turn to the players in order. Both
 * resetFrom and correct are checked to return a game whose revision is exactly one higher.
 */
package de.teldafen.app.domain

import de.teldafen.app.domain.model.*
import de.teldafen.app.domain.model.Category.*
import de.teldafen.app.domain.model.EntryType.*
import de.teldafen.app.domain.model.RuleSet.CLASSIC_CURRENT_V1
import de.teldafen.app.domain.usecase.*
import org.junit.Assert.*
import org.junit.Test

class GamePlayTest {
    @Test fun appendFinishesAndResetFromReopens() {
        var g = GamePlay.start(listOf("A", "B"), CLASSIC_CURRENT_V1, 0)
        // The 26 moves are 13 categories for each of the two players: k % 2 alternates the players
        // and k / 2 walks Category.entries, so each player strikes every field once.
        for (k in 0 until 26) {
            assertNull(g.completedAt)
            g = GamePlay.append(g, Move(g.players[k % 2].id, Category.entries[k / 2], null, true), 100L + k)
        }
        assertTrue(g.finished)
        // completedAt takes the timestamp of the final append, where k = 25 gives 100 + 25 = 125.
        assertEquals(125L, g.completedAt)
        // The index is the number of turns kept, so 25 drops only the last move; player B made
        // that move and becomes active again.
        val back = GamePlay.resetFrom(g, 25, 200)
        assertEquals(g.turns.take(25), back.turns)
        assertNull(back.completedAt)
        assertFalse(back.finished)
        assertEquals(g.players[1], back.active)
        assertEquals(g.revision + 1, back.revision)
        assertEquals(g.turns.take(3), GamePlay.resetFrom(g, 3, 200).turns)
    }

    @Test fun correctReplaysLaterTurnsOrReportsConflict() {
        // Player A: turn 0 KNIFFEL, turn 2 FOURS as joker, turn 4 CHANCE; B strikes in between.
        val g = played(CLASSIC_CURRENT_V1, KNIFFEL to roll(6, 6, 6, 6, 6), FOURS to roll(4, 4, 4, 4, 4), CHANCE to roll(1, 2, 3, 4, 5))
        val a = g.players[0].id
        // Turn 2 is A's FOURS with five fours after a scored KNIFFEL: 4 × 5 = 20 base plus a 50
        // extra as a joker.
        assertEquals(Award(JOKER, 20, 50), g.turns[2].award)
        // Turning turn 0 into SIXES (6 × 4 = 24) removes the earlier five-of-a-kind. The replay
        // therefore re-scores turn 2 as a plain FOURS without extra and stamps it with the
        // correction time 9.
        val c = GamePlay.correct(g, 0, Move(a, SIXES, roll(6, 6, 6, 6, 5)), 9)
        assertEquals(Award(REGULAR, 24, 0), c.turns[0].award)
        assertEquals(Award(REGULAR, 20, 0), c.turns[2].award)
        assertEquals(9L, c.turns[2].updatedAt)
        assertEquals(g.turns[1], c.turns[1])
        assertEquals(g.revision + 1, c.revision)
        assertEquals(c.turns.size, g.turns.size)

        // Making turn 0 a FOURS collides with A's FOURS at turn 2. The conflict carries index 2,
        // while its message counts turns from one.
        val conflict = assertThrows(ReplayConflict::class.java) {
            GamePlay.correct(g, 0, Move(a, FOURS, roll(4, 4, 4, 4, 1)), 9)
        }
        assertEquals(2, conflict.index)
        assertEquals("Konflikt bei Zug 3: Das Feld Vierer ist bereits belegt.", conflict.message)
        // Turn 0 belongs to player A, so a correction naming B is refused.
        assertThrows(IllegalArgumentException::class.java) {
            GamePlay.correct(g, 0, Move(g.players[1].id, FOURS, null, true), 9)
        }
    }

    @Test fun strategyIndexClampsAndTablesLoad() {
        fun idx(mask: Int, upper: Int) = StrategyIndex.index(mask, upper, false)
        var next = 0
        for (mask in 0 until StrategyIndex.maskCount) {
            val first = StrategyIndex.firstUpper[mask]
            // Upper sums below a mask's firstUpper, or above 63, fall into the slot of the nearest
            // bound.
            for (u in -5 until first) assertEquals(idx(mask, first), idx(mask, u))
            for (u in 64..110) assertEquals(idx(mask, 63), idx(mask, u))
            // Slots of consecutive masks follow each other without gap or overlap.
            assertEquals(next, idx(mask, 0))
            // The last slot of a mask is at upper 63 with the flag set; one past it must be where
            // the next mask starts, so the masks fill the index space up to size.
            next = StrategyIndex.index(mask, 63, true) + 1
        }
        assertEquals(StrategyIndex.size, next)
        val m = SIXES.bit or CHANCE.bit
        assertEquals(idx(m, 0), idx(m, 32))
        // 63 is the upper-bonus threshold used by totals in ScoringTest, so reaching it must get
        // its own slot.
        assertNotEquals(idx(m, 62), idx(m, 63))
        for (rules in RuleSet.entries)
            // Each rule set's table must give the same value for this CHANCE-only mask.
            assertEquals(23.333, StrategyTable.forRules(rules).remaining(CHANCE.bit, 0, false), 0.01)
    }

    @Test fun previewRanksByExpectedTotalAndSkipsConflictingCorrections() {
        val fresh = GamePlay.start(listOf("A", "B"), CLASSIC_CURRENT_V1, 0)
        val table = StrategyTable.forRules(CLASSIC_CURRENT_V1)
        val p = previewTurn(fresh, roll(2, 3, 4, 5, 6))
        val all = StrategyIndex.maskCount - 1
        // Each option's expected total is its base plus extra plus the table's remaining value
        // once that field is used. Here all xor bit clears the category from the full mask, and
        // only upper categories carry their base into the upper sum.
        val expected = p.options.map { o ->
            val a = o.bestAward!!
            o.category to a.base + a.extra + table.remaining(all xor o.category.bit, if (o.category.upper) a.base else 0, false)
        }
        val best = expected.maxBy { it.second }
        assertEquals(best.first, p.suggestion!!.category)
        assertEquals(best.second, p.suggestion!!.expectedTotal, 1e-6)
        assertNotEquals(p.suggestion!!.category, p.alternative!!.category)
        assertTrue(p.alternative!!.expectedTotal <= p.suggestion!!.expectedTotal)

        // A later turn of A used KNIFFEL, so correcting turn 0 into KNIFFEL would conflict.
        val five = roll(4, 4, 4, 4, 4)
        assertEquals(KNIFFEL, previewTurn(fresh, five).suggestion!!.category)
        // Player A scores CHANCE and then strikes KNIFFEL at turn 2, so KNIFFEL is already taken
        // after turn 0.
        val g = played(CLASSIC_CURRENT_V1, CHANCE to roll(1, 2, 3, 4, 5), KNIFFEL to null)
        val c = previewTurn(g, five, turnIndex = 0)
        // The KNIFFEL option is still scored for turn 0, but neither the suggestion nor the
        // alternative may use it.
        assertNotNull(c.options.single { it.category == KNIFFEL }.score)
        assertNotEquals(KNIFFEL, c.suggestion!!.category)
        assertNotEquals(KNIFFEL, c.alternative!!.category)
    }
}
