package de.teldafen.app.domain.usecase

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.scoring.UPPER_BONUS_THRESHOLD

/**
 * Index arithmetic for the strategy tables.
 */
object StrategyIndex {
    /**
     * One bit per category, so a mask is any subset of all categories.
     */
    val maskCount = 1 shl Category.entries.size

    /** Lowest tracked upper score per mask. */
    val firstUpper = IntArray(maskCount)
    val lastUpper = IntArray(maskCount)
    private val offsets = IntArray(maskCount + 1)

    init {
        val upperCategories = Category.entries.filter { it.upper }
        val upperTotal = upperCategories.sumOf { it.maximum }
        for (mask in 0 until maskCount) {
            val achievable = upperCategories
                .filter { mask and it.bit != 0 }
                .sumOf { it.maximum }
            // Upper scores that miss 63 even with the mask's upper maxima share the lowest slot.
            // Scores of 63 and above share the top slot. With no upper bits in the mask, the range
            // starts at 62.
            firstUpper[mask] = maxOf(0, UPPER_BONUS_THRESHOLD - 1 - achievable)
            lastUpper[mask] = minOf(UPPER_BONUS_THRESHOLD, upperTotal - achievable)
            val width = lastUpper[mask] - firstUpper[mask] + 1
            // Each score takes two floats, one for each hadKniffel value.
            offsets[mask + 1] = offsets[mask] + width * 2
        }
    }

    /** Number of floats in the table blob. */
    val size: Int get() = offsets[maskCount]

    /** Index of state ([mask], [upper], [hadKniffel]), with [upper] clamped to the state's valid range. */
    fun index(mask: Int, upper: Int, hadKniffel: Boolean): Int {
        // Clamping lets callers pass any upper score.
        val clamped = upper.coerceIn(firstUpper[mask], lastUpper[mask])
        return offsets[mask] + (clamped - firstUpper[mask]) * 2 + (if (hadKniffel) 1 else 0)
    }
}
