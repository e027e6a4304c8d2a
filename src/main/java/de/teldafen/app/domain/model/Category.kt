/*
 * Thirteen scorecard categories, each with display label and maximum points.
 */
package de.teldafen.app.domain.model

enum class Category(val label: String, val maximum: Int, val face: Int = 0) {
    ONES("Einser", 5, 1),
    TWOS("Zweier", 10, 2),
    THREES("Dreier", 15, 3),
    FOURS("Vierer", 20, 4),
    FIVES("Fünfer", 25, 5),
    SIXES("Sechser", 30, 6),
    THREE_OF_A_KIND("Dreierpasch", 30),
    FOUR_OF_A_KIND("Viererpasch", 30),
    FULL_HOUSE("Full House", 25),
    SMALL_STRAIGHT("Kleine Straße", 30),
    LARGE_STRAIGHT("Große Straße", 40),
    KNIFFEL("Kniffel", 50),
    CHANCE("Chance", 30);

    /**
     * Only ONES to SIXES pass a nonzero face, so only they count as upper.
     */
    val upper: Boolean get() = face != 0
}
