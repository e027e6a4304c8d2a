package de.teldafen.app.domain.usecase

import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.EntryType

/**
 * One suggested entry option with its award and the expected total score
 * from the resulting state.
 */
data class Suggestion(
    val category: Category,
    val award: Award,
    /** Upper-section bonus earned by this entry. */
    val upperBonus: Int,
    /** Expected total score from the resulting state. */
    val expectedTotal: Double,
) {
    /** Immediate points for this one entry. */
    val gain: Int get() = award.base + award.extra + upperBonus
    /** The entry crosses the category out. */
    val isStrike: Boolean get() = award.type == EntryType.CROSSED_OUT
}
