@file:JvmName("RuleEngineKt")

package de.teldafen.app.domain.scoring

import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.model.Turn

const val UPPER_BONUS_THRESHOLD = 63

fun totals(turns: List<Turn>): Totals {
    // The upper count is the number of filled upper fields; extras are summed over all turns.
    val (upper, lower) = turns.partition { it.move.category.upper }
    return Totals(
        upper.sumOf { it.award.base },
        upper.size,
        lower.sumOf { it.award.base },
        turns.sumOf { it.award.extra },
    )
}

fun ranking(scores: List<Pair<Player, Totals>>): List<Standing> {
    val sorted = scores.sortedByDescending { it.second.grandTotal }
    var place = 0
    return sorted.mapIndexed { index, (player, value) ->
        if (index == 0 || sorted[index - 1].second.grandTotal != value.grandTotal) place = index + 1
        Standing(place, player, value)
    }
}

fun Game.ranking(): List<Standing> = ranking(players.map { it to totals(turnsOf(it)) })

/**
 * A subtotal of 63 gives 35; a subtotal of 62 gives 0.
 */
fun upperBonus(subtotal: Int): Int = if (subtotal >= UPPER_BONUS_THRESHOLD) 35 else 0
