package de.teldafen.app.domain.usecase

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.EntryType
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.scoring.Option
import de.teldafen.app.domain.scoring.RuleEngine
import de.teldafen.app.domain.scoring.totals
import de.teldafen.app.domain.scoring.upperBonus

/** Entry options for a roll together with the suggested entry and an alternative. */
data class TurnPreview(
    val options: List<Option>,
    /** The suggested entry, if any. */
    val suggestion: Suggestion?,
    /** An alternative suggestion, if any. */
    val alternative: Suggestion? = null,
)

/**
 * Bewertet die Optionen des aktiven Spielers für [dice], ohne das übergebene [Game] zu verändern.
 *
 * [turnIndex] ist der Index des Zuges, für den die Vorschau läuft; liegt er vor dem Verlaufsende,
 * ist es eine Korrektur: der Verlauf wird auf diesen Zug gekappt und jede Option über
 * [GamePlay.correct] nachgespielt. Optionen, deren Nachspielen einen [ReplayConflict] auslöst,
 * werden nicht empfohlen.
 *
 * @param strategy vorberechnete [StrategyTable]; fehlt sie oder [dice], gibt es nur die Optionen
 * ohne Empfehlung.
 */
fun previewTurn(
    game: Game,
    dice: DiceRoll?,
    turnIndex: Int = game.turns.size,
    strategy: StrategyTable? = if (dice != null) StrategyTable.forRules(game.rules) else null,
): TurnPreview {
    // turnIndex equal to the history size previews a new turn; anything lower previews a
    // correction of that turn.
    require(turnIndex in 0..game.turns.size)
    val correcting = turnIndex < game.turns.size
    // The history is cut at turnIndex and completedAt cleared, so `active` names the player who
    // took that turn.
    val g = if (correcting) game.copy(turns = game.turns.take(turnIndex), completedAt = null) else game
    // With no active player, nothing can be scored.
    val player = g.active ?: return TurnPreview(emptyList(), null)
    val options = RuleEngine.preview(g, player, dice)
    if (dice == null || strategy == null) return TurnPreview(options, null)

    val own = g.turnsOf(player)
    val totals = totals(own)
    // Bit mask of the categories offered for this roll.
    val openMask = options.sumOf { it.category.bit }
    // Whether a five-of-a-kind was rolled now or in any earlier turn of this player.
    val fiveEqualKept = dice.fiveEqual || own.any { it.move.dice?.fiveEqual == true }

    val scored = options.mapNotNull { o ->
        val award = o.bestAward ?: return@mapNotNull null
        // Only upper categories add to the upper subtotal.
        val upperSub = totals.upperSubtotal + if (o.category.upper) award.base else 0
        // Only the bonus gained by this option counts, not bonus already earned.
        val bonus = upperBonus(upperSub) - totals.bonus
        val remaining = if (correcting) {
            // Replay the corrected history with this option; a conflicting replay is not offered.
            val hypo = Move(player.id, o.category, dice,
                cross = award.type == EntryType.CROSSED_OUT)
            val g2 = try {
                // Corrections replay the full original game, so later turns count in the outcome.
                GamePlay.correct(game, turnIndex, hypo, game.updatedAt)
            } catch (e: ReplayConflict) {
                return@mapNotNull null
            }
            val own2 = g2.turnsOf(player)
            val t2 = totals(own2)
            // The xor turns this player's used categories into the open-category mask, as in the
            // other branch.
            val openMaskAfter = (StrategyIndex.maskCount - 1) xor own2.sumOf { it.move.category.bit }
            t2.grandTotal + strategy.remaining(openMaskAfter, t2.upperSubtotal, own2.any { it.move.dice?.fiveEqual == true })
        } else {
            // The current total, plus this award and bonus gain, plus the expected score of the
            // open categories.
            totals.grandTotal + award.base + award.extra + bonus +
                strategy.remaining(openMask xor o.category.bit, upperSub, fiveEqualKept)
        }
        Suggestion(o.category, award, bonus, remaining)
    }
    // Highest expected total first; ties prefer no strike, then the larger gain, then board order.
    val ranked = scored
        .sortedWith(compareByDescending<Suggestion> { it.expectedTotal }.thenBy { it.isStrike }.thenByDescending { it.gain }.thenBy { it.category.ordinal })
    val best = ranked.firstOrNull() ?: return TurnPreview(options, null)
    // The alternative is the highest gain (ties favour Chance), but only if it beats the best's
    // gain; otherwise it is the runner-up.
    val alt = ranked.drop(1).maxWithOrNull(compareBy<Suggestion> { it.gain }.thenBy { it.category == Category.CHANCE })
        ?.takeIf { it.gain > best.gain } ?: ranked.drop(1).firstOrNull()
    return TurnPreview(options, best, alt)
}
