/*
 * Decides which categories a player may fill with a roll, checks moves against that, then sums
 * stored awards into totals and ranks the players. preview builds one Option per free category.
 * evaluate reruns preview for the active player and takes the option for the move's category, so
 * both follow the same joker and strike rules. totals, ranking and upperBonus work only on stored
 * turns and awards.
 */
package de.teldafen.app.domain.scoring

import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.EntryType
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.domain.model.Turn

object RuleEngine {
    fun preview(game: Game, player: Player, dice: DiceRoll?): List<Option> {
        require(player in game.players) { "Person gehört nicht zur Partie." }
        val previous = game.turnsOf(player)
        // Free categories are those that no earlier turn used; hadKniffel is true if any earlier
        // roll of this player showed five equal dice, whether that turn scored or struck.
        return preview(
            rules = game.rules,
            free = Category.entries - previous.map { it.move.category }.toSet(),
            hadKniffel = previous.any { it.move.dice?.fiveEqual == true },
            dice = dice,
        )
    }

    /**
     * With dice null every value is null and joker is false, so each option offers only a strike,
     * along with a reason asking for dice.
     */
    internal fun preview(rules: RuleSet, free: List<Category>, hadKniffel: Boolean, dice: DiceRoll?): List<Option> {
        val joker = hadKniffel && dice?.fiveEqual == true
        // Under CLASSIC_CURRENT_V1 a joker scores every free field that the roll fits at its category maximum.
        val classicJoker = joker && rules == RuleSet.CLASSIC_CURRENT_V1
        val values = free.associateWith { category ->
            dice?.let { ScoreCalculator.regular(category, it) }?.let { if (classicJoker) category.maximum else it }
        }
        // Bei einem Joker darf nur gestrichen werden, wenn kein freies Feld eine Wertung zulässt.
        val strikeAllowed = !(joker && values.values.any { it != null })
        // The 50 extra goes on both the score award and the strike award whenever the joker
        // applies.
        val bonus = if (joker) 50 else 0
        return free.map { category ->
            val score = values[category]
            val reason = when {
                score != null -> null
                dice == null -> "Fünf Würfel eingeben oder bewusst streichen."
                category.upper -> "Der Wurf enthält keine ${category.face}."
                else -> "Dieser Wurf erfüllt ${category.label} nicht."
            }
            Option(
                category,
                score?.let { Award(if (classicJoker) EntryType.JOKER else EntryType.REGULAR, it, bonus) },
                Award(EntryType.CROSSED_OUT, 0, bonus).takeIf { strikeAllowed },
                reason,
            )
        }
    }

    fun evaluate(game: Game, move: Move): Award = evaluate(game, move, recorded = null)

    /** Prüft eine bereits gespeicherte Wertung [turn] erneut. */
    internal fun replayAward(game: Game, turn: Turn): Award = evaluate(game, turn.move, recorded = turn.award)

    /**
     * recorded is non-null only when a stored turn is replayed; it lets a stored award through
     * where preview offers no score.
     */
    private fun evaluate(game: Game, move: Move, recorded: Award?): Award {
        val active = requireNotNull(game.active) { "Die Partie ist beendet." }
        require(move.playerId == active.id) { "Diese Person ist nicht am Zug." }
        val option = requireNotNull(preview(game, active, move.dice).firstOrNull { it.category == move.category }) {
            "Das Feld ${move.category.label} ist bereits belegt."
        }
        // strike is null when a joker roll could score some free field, so crossing out then
        // fails.
        if (move.cross) return requireNotNull(option.strike) { "Der Zusatz-Kniffel muss gewertet werden." }
        option.score?.let { return it }
        // Eine gespeicherte Wertung bleibt gültig, wenn sie der Joker- bzw. Nullwertung entspricht.
        val dice = move.dice
        // Example: a stored REGULAR award of 0 in an upper category whose face the roll lacks is
        // accepted when the roll is no joker; without dice, a stored award is never reconsidered.
        if (recorded != null && dice != null) {
            val joker = dice.fiveEqual &&
                game.turnsOf(active).any { it.move.dice?.fiveEqual == true }
            val accepted = when {
                joker && game.rules == RuleSet.CLASSIC_CURRENT_V1 ->
                    Award(EntryType.JOKER, move.category.maximum, 50)
                !joker && move.category.upper -> Award(EntryType.REGULAR, 0, 0)
                else -> null
            }
            if (accepted == recorded) return recorded
        }
        throw IllegalArgumentException(option.reason ?: "Keine gültige Wertung.")
    }
}

const val UPPER_BONUS_THRESHOLD = 63

fun totals(turns: List<Turn>): Totals {
    val (upper, lower) = turns.partition { it.move.category.upper }
    // Upper bases and the upper count, then lower bases, then the extras of all turns go to Totals
    // in that order.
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
    // Equal grand totals share a place and the next place is skipped, so 250, 250, 200 gives 1, 1,
    // 3; the sort is stable, so ties keep their input order.
    return sorted.mapIndexed { index, (player, value) ->
        if (index == 0 || sorted[index - 1].second.grandTotal != value.grandTotal) place = index + 1
        Standing(place, player, value)
    }
}

fun Game.ranking(): List<Standing> = ranking(players.map { it to totals(turnsOf(it)) })

/**
 * Example: 62 gives 0, 63 gives 35.
 */
fun upperBonus(subtotal: Int): Int = if (subtotal >= UPPER_BONUS_THRESHOLD) 35 else 0
