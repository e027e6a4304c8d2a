/*
 * Provides two helpers that GamePlayTest also uses: roll builds a DiceRoll, and played scripts a
 * two-player game. It then tests the scoring layer: ScoreCalculator values per category, joker
 * handling across rule sets, RuleEngine refusals and their messages, totals with the upper bonus,
 * ranking with shared ranks, and validation of player names. played builds its state only through
 * GamePlay.start and append, so the games it returns have passed the same checks as real play.
 */
package de.teldafen.app.domain

import de.teldafen.app.domain.model.*
import de.teldafen.app.domain.model.Category.*
import de.teldafen.app.domain.model.EntryType.*
import de.teldafen.app.domain.scoring.*
import de.teldafen.app.domain.usecase.GamePlay
import org.junit.Assert.*
import org.junit.Test

fun roll(vararg d: Int) = DiceRoll(d.toList())

/** Two players; player 0 makes [moves] (dice null = strike), player 1 strikes in board order after each one. */
fun played(rules: RuleSet, vararg moves: Pair<Category, DiceRoll?>): Game {
    // The game starts at time 0, and every append uses time 1.
    var g = GamePlay.start(listOf("Anna", "Ben"), rules, 0)
    moves.forEachIndexed { i, (c, d) ->
        g = GamePlay.append(g, Move(g.players[0].id, c, d, cross = d == null), 1)
        // B's i-th move strikes Category.entries[i], so with n moves B uses its first n categories
        // in enum order.
        g = GamePlay.append(g, Move(g.players[1].id, Category.entries[i], null, true), 1)
    }
    return g
}

class ScoringTest {
    /**
     * regular returns null when the roll does not fit the category, rather than 0.
     */
    private fun score(c: Category, vararg d: Int) = ScoreCalculator.regular(c, roll(*d))

    @Test fun calculatorFields() {
        // Five of a kind does not count as a full house here, so 3,3,3,3,3 gives null.
        assertNull(score(FULL_HOUSE, 3, 3, 3, 3, 3))
        assertEquals(25, score(FULL_HOUSE, 2, 5, 2, 5, 5))
        assertNull(score(FULL_HOUSE, 2, 2, 5, 5, 6))
        assertEquals(50, score(KNIFFEL, 3, 3, 3, 3, 3))
        assertNull(score(KNIFFEL, 3, 3, 3, 3, 4))
        // Four of a kind sums all five dice: 3 × 5 = 15.
        assertEquals(15, score(FOUR_OF_A_KIND, 3, 3, 3, 3, 3))
        // Straights ignore dice order and the spare die: 1,2,3,4 plus a 6 is small (30), while
        // 1,2,3,5,6 has no four in a row.
        assertEquals(30, score(SMALL_STRAIGHT, 1, 2, 3, 4, 6))
        assertNull(score(LARGE_STRAIGHT, 1, 2, 3, 4, 6))
        assertEquals(40, score(LARGE_STRAIGHT, 6, 2, 3, 4, 5))
        assertEquals(30, score(SMALL_STRAIGHT, 6, 2, 3, 4, 5))
        assertNull(score(SMALL_STRAIGHT, 1, 2, 3, 5, 6))
        assertEquals(15, score(FIVES, 2, 5, 2, 5, 5))
        assertNull(score(ONES, 2, 5, 2, 5, 5))
        // CHANCE sums every die: 2 + 5 + 2 + 5 + 5 = 19.
        assertEquals(19, score(CHANCE, 2, 5, 2, 5, 5))
    }

    @Test fun jokerScoresPerRuleSetAndForbidsStrikeWhileAFieldFits() {
        for (rules in RuleSet.entries) {
            val g = played(rules, KNIFFEL to roll(6, 6, 6, 6, 6))
            val options = RuleEngine.preview(g, g.players[0], roll(4, 4, 4, 4, 4)).associateBy { it.category }
            // Only CLASSIC_CURRENT_V1 marks these awards as JOKER and gives THREE_OF_A_KIND 30.
            // The other rule sets use REGULAR and the dice sum of 20, and every rule set keeps the
            // extra 50.
            val type = if (rules == RuleSet.CLASSIC_CURRENT_V1) JOKER else REGULAR
            val three = if (rules == RuleSet.CLASSIC_CURRENT_V1) 30 else 20
            assertEquals(Award(type, 20, 50), options.getValue(FOURS).score)
            assertEquals(Award(type, three, 50), options.getValue(THREE_OF_A_KIND).score)
            assertNull(options.getValue(FULL_HOUSE).score)
            // No option offers a strike while a field fits, and evaluate refuses such a strike
            // with its own message.
            assertTrue(options.values.all { it.strike == null })
            val e = assertThrows(IllegalArgumentException::class.java) {
                RuleEngine.evaluate(g, Move(g.players[0].id, ONES, roll(4, 4, 4, 4, 4), cross = true))
            }
            assertEquals("Der Zusatz-Kniffel muss gewertet werden.", e.message)
            // The first five-of-a-kind is no joker: strike allowed without extra.
            val fresh = GamePlay.start(listOf("A", "B"), rules, 0)
            // In a fresh game no KNIFFEL is scored yet, so five fours may be struck with an extra
            // of 0.
            assertEquals(Award(CROSSED_OUT, 0, 0),
                RuleEngine.evaluate(fresh, Move(fresh.players[0].id, ONES, roll(4, 4, 4, 4, 4), true)))
            // Nothing fitting left: strike allowed and keeps the extra 50; scoring refused.
            val full = played(rules, KNIFFEL to roll(6, 6, 6, 6, 6), FOURS to null,
                THREE_OF_A_KIND to null, FOUR_OF_A_KIND to null, CHANCE to null)
            val a = full.players[0].id
            assertEquals(Award(CROSSED_OUT, 0, 50), RuleEngine.evaluate(full, Move(a, ONES, roll(4, 4, 4, 4, 4), true)))
            val no = assertThrows(IllegalArgumentException::class.java) {
                RuleEngine.evaluate(full, Move(a, ONES, roll(4, 4, 4, 4, 4)))
            }
            assertEquals("Der Wurf enthält keine 1.", no.message)
        }
    }

    @Test fun evaluateRefusals() {
        val g = played(RuleSet.CLASSIC_CURRENT_V1, CHANCE to roll(1, 2, 3, 4, 5))
        fun refusal(game: Game, move: Move) =
            assertThrows(IllegalArgumentException::class.java) { RuleEngine.evaluate(game, move) }.message
        // After one round A is active again, so a move by B is refused.
        assertEquals("Diese Person ist nicht am Zug.", refusal(g, Move(g.players[1].id, TWOS, null, true)))
        assertEquals("Das Feld Chance ist bereits belegt.", refusal(g, Move(g.players[0].id, CHANCE, roll(6, 6, 6, 5, 5))))
        var done = GamePlay.start(listOf("A", "B"), RuleSet.CHAMPIONSHIP_V1, 0)
        // Striking all 26 fields ends the game.
        for (k in 0 until 26) done = GamePlay.append(done, Move(done.players[k % 2].id, Category.entries[k / 2], null, true), 1)
        assertEquals("Die Partie ist beendet.", refusal(done, Move(done.players[0].id, CHANCE, null, true)))
    }

    @Test fun totalsBonusAndRanking() {
        // Only the category and award matter to totals, so the id, player and timestamps are
        // fixed.
        fun t(c: Category, base: Int, extra: Int = 0) = Turn("t", Move("p", c, null), Award(REGULAR, base, extra), 0, 0)
        // 3 + 6 + 9 + 12 + 15 + 18 = 63, exactly the bonus threshold.
        val upper63 = listOf(t(ONES, 3), t(TWOS, 6), t(THREES, 9), t(FOURS, 12), t(FIVES, 15), t(SIXES, 18))
        val hit = totals(upper63 + t(CHANCE, 20) + t(KNIFFEL, 50, 50))
        assertEquals(63, hit.upperSubtotal); assertEquals(35, hit.bonus)
        // The upper 63, the bonus 35, CHANCE 20 and KNIFFEL 50 + 50 together give 218.
        assertEquals(63 + 35 + 70 + 50, hit.grandTotal)
        assertEquals("+35 erreicht", hit.bonusLabel)
        // ONES at 2 lowers the upper sum to 62, one short, so there is no bonus.
        val miss = totals(listOf(t(ONES, 2)) + upper63.drop(1))
        assertEquals(62, miss.upperSubtotal); assertEquals(0, miss.bonus); assertEquals(62, miss.grandTotal)
        assertEquals("Bonus nicht erreicht", miss.bonusLabel)
        // FIVES 20 + SIXES 30 = 50; CHANCE does not count, and the label shows 63 − 50 = 13 still
        // missing.
        assertEquals("50/63 · noch 13", totals(listOf(t(FIVES, 20), t(SIXES, 30), t(CHANCE, 20))).bonusLabel)

        val ps = (1..4).map { Player("$it", "P$it") }
        // The players differ only in the third Totals value.
        val r = ranking(listOf(ps[0] to Totals(0, 0, 90, 0), ps[1] to Totals(0, 0, 120, 0),
            ps[2] to Totals(0, 0, 100, 0), ps[3] to Totals(0, 0, 120, 0)))
        // Tied players share rank 1, and the next player gets rank 3. Tied players keep their
        // input order, so player 2 comes before player 4.
        assertEquals(listOf(1, 1, 3, 4), r.map { it.rank })
        assertEquals(listOf("2", "4", "3", "1"), r.map { it.player.id })
    }

    @Test fun namesError() {
        assertEquals("Bitte zwei bis acht Personen eintragen.", Names.error(listOf("A")))
        assertEquals("Bitte zwei bis acht Personen eintragen.", Names.error((1..9).map { "P$it" }))
        // A zero-width space does not count as a name character.
        assertEquals("Jede Person braucht einen Namen.", Names.error(listOf("A", " \u200B ")))
        assertEquals("Namen dürfen keine Steuerzeichen enthalten.", Names.error(listOf("A", "B\u0007")))
        // The right-to-left override character is treated as a control character.
        assertEquals("Namen dürfen keine Steuerzeichen enthalten.", Names.error(listOf("A", "\u202EB")))
        assertEquals("Ein Name darf höchstens 30 Zeichen haben.", Names.error(listOf("A", "x".repeat(31))))
        // Each e followed by a combining acute counts as one character, so thirty of them stay
        // within the limit.
        assertNull(Names.error(listOf("A", "e\u0301".repeat(30), "x".repeat(30))))
        // Names are compared after trimming and ignoring case.
        assertEquals("Bitte unterscheidbare Namen verwenden.", Names.error(listOf("anna", " ANNA")))
        // A fullwidth letter and a zero-width space are folded before names are compared.
        assertEquals("Bitte unterscheidbare Namen verwenden.", Names.error(listOf("Anna", "Ａnn\u200Ba")))
        // Surrounding spaces are allowed, and Ä is distinct from A.
        assertNull(Names.error(listOf(" Anna ", "Ben", "Änna")))
    }
}
