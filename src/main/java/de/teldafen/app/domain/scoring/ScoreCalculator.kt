/*
 * Scores a five-dice roll in one category by the regular rules and returns null when the roll does
 * not meet that category.
 */
package de.teldafen.app.domain.scoring

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll

object ScoreCalculator {
    fun regular(category: Category, dice: DiceRoll): Int? {
        val counts = dice.counts
        return when (category) {
            Category.THREE_OF_A_KIND -> dice.sum.takeIf { counts.values.any { it >= 3 } }
            Category.FOUR_OF_A_KIND -> dice.sum.takeIf { counts.values.any { it >= 4 } }
            // This needs exactly one triple and one pair, so five equal dice do not count.
            Category.FULL_HOUSE -> 25.takeIf { counts.values.any { it == 3 } && counts.values.any { it == 2 } }
            Category.SMALL_STRAIGHT -> 30.takeIf { hasRun(counts, 4) }
            Category.LARGE_STRAIGHT -> 40.takeIf { hasRun(counts, 5) }
            Category.KNIFFEL -> 50.takeIf { dice.fiveEqual }
            // "Chance" zaehlt die Augensumme.
            Category.CHANCE -> dice.sum
            else -> counts[category.face]?.times(category.face)
        }
    }

    /**
     * Start runs over 1..(7 - length), so length 4 tries 1-4, 2-5 and 3-6; a face counts as
     * present when it is a key of counts.
     */
    private fun hasRun(counts: Map<Int, Int>, length: Int): Boolean =
        (1..7 - length).any { start -> (start until start + length).all { it in counts } }
}
