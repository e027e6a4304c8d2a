package de.teldafen.app.domain.scoring

/**
 * Scoring totals of a scorecard.
 */
data class Totals(
    /** Upper-section subtotal without bonus. */
    val upperSubtotal: Int,
    /** Number of upper categories filled. */
    val upperCount: Int,
    val lowerSubtotal: Int,
    /** Sum of all Kniffel extras. */
    val extraTotal: Int,
) {
    /** Upper-section bonus for the current subtotal. */
    val bonus: Int get() = upperBonus(upperSubtotal)
    /** Upper-section subtotal including the bonus. */
    val upperTotal: Int get() = upperSubtotal + bonus
    /** Grand total = upper total (with bonus) + lower subtotal + Kniffel extras. */
    val grandTotal: Int get() = upperTotal + lowerSubtotal + extraTotal
    /** Status of the upper-section bonus for the scorecard display. */
    val bonusLabel: String
        get() = when {
            // Checked first, so a filled upper section that earned the bonus still reads as
            // reached.
            bonus > 0 -> "+35 erreicht"
            // With all six upper categories filled the subtotal cannot rise any more. Otherwise a
            // subtotal of 50 shows "50/63 · noch 13".
            upperCount == 6 -> "Bonus nicht erreicht"
            else -> "$upperSubtotal/$UPPER_BONUS_THRESHOLD · noch ${UPPER_BONUS_THRESHOLD - upperSubtotal}"
        }
}
