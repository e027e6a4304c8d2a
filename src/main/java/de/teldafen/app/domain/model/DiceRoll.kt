/*
 * Validated, unmodifiable five-dice roll with precomputed face counts and sum.
 */
package de.teldafen.app.domain.model

import java.util.Collections

class DiceRoll(values: List<Int>) {
    val values: List<Int> = Collections.unmodifiableList(values.toList())
    val counts: Map<Int, Int>; val fiveEqual: Boolean get() = counts.size == 1; val sum: Int
    /**
     * Throws IllegalArgumentException unless there are five values in 1..6; counts maps face to
     * frequency, so 3,3,5,3,5 gives {3=3, 5=2}.
     */
    init { require(this.values.size == 5 && this.values.all { it in 1..6 }) { "Genau fünf Augen von 1 bis 6 eingeben." }; counts = Collections.unmodifiableMap(this.values.groupingBy { it }.eachCount()); sum = this.values.sum() }
    /**
     * Order matters: 1,2,3,4,5 is not equal to 5,4,3,2,1.
     */
    override fun equals(other: Any?) = other is DiceRoll && values == other.values
    override fun hashCode() = values.hashCode()
}
