package de.teldafen.app.domain.usecase

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.domain.scoring.RuleEngine
import de.teldafen.app.domain.scoring.upperBonus
import java.io.File
import java.nio.ByteBuffer

/**
 * Build-time tool: writes one strategy table per [RuleSet] to `<args[0]>/<RuleSet>.bin`,
 * in the layout [StrategyTable] reads (big-endian floats at [StrategyIndex.index]).
 */
fun main(args: Array<String>) {
    val dir = File(args[0]).apply { mkdirs() }
    // One rule set per thread; parallelStream passes exceptions on to the caller.
    RuleSet.entries.parallelStream().forEach { rules ->
        val values = StrategyGenerator.compute(rules)
        val bytes = ByteBuffer.allocate(values.size * Float.SIZE_BYTES)
        values.forEach { bytes.putFloat(it.toFloat()) }
        File(dir, "${rules.name}.bin").writeBytes(bytes.array())
    }
}

/**
 * Computes, for every state of [StrategyIndex], the expected points from the open categories
 * under play that maximises the expectation. A turn is three rolls of five dice with any dice
 * kept in between; the final roll is entered as [RuleEngine.preview] allows.
 */
object StrategyGenerator {
    private const val FACES = 6

    /**
     * Every multiset of 0..5 dice as counts per face, by decreasing size: the 252 sorted
     * five-dice rolls come first and the empty keep last, so adding a die leads to a lower index.
     */
    private val keeps: List<IntArray> = (5 downTo 0).flatMap { size ->
        (0 until pow6(FACES)).map { key -> IntArray(FACES) { key / pow6(it) % FACES } }.filter { it.sum() == size }
    }
    private val rollCount = keeps.count { it.sum() == 5 }
    private val keyIndex = IntArray(pow6(FACES)).also { a -> keeps.forEachIndexed { i, c -> a[key(c)] = i } }

    /** The keep reached by adding one die showing face f + 1 to keep k, at k * 6 + f. */
    private val plusDie = IntArray(keeps.size * FACES) { i ->
        val c = keeps[i / FACES]
        if (c.sum() == 5) -1 else keyIndex[key(c) + pow6(i % FACES)]
    }

    /** Keeps that can be held from roll r: subKeeps[subStart[r] until subStart[r + 1]]. */
    private val subStart = IntArray(rollCount + 1)
    private val subKeeps: IntArray = (0 until rollCount).flatMap { r ->
        keeps.indices.filter { k -> (0 until FACES).all { keeps[k][it] <= keeps[r][it] } }
            .also { subStart[r + 1] = subStart[r] + it.size }
    }.toIntArray()

    private val dice = Array(rollCount) { r -> DiceRoll((1..FACES).flatMap { f -> List(keeps[r][f - 1]) { f } }) }
    private val fiveEqual = BooleanArray(rollCount) { dice[it].fiveEqual }

    private fun pow6(e: Int): Int = (1..e).fold(1) { p, _ -> p * 6 }
    private fun key(counts: IntArray): Int = counts.indices.sumOf { counts[it] * pow6(it) }

    /** All state values in [StrategyIndex] order; states with an empty mask are 0. */
    fun compute(rules: RuleSet): DoubleArray {
        val values = DoubleArray(StrategyIndex.size)
        val n = Category.entries.size
        // Per roll and category: points without the upper bonus (-1 = cannot be entered) and base.
        val points = IntArray(rollCount * n)
        val base = IntArray(rollCount * n)
        val rollValue = DoubleArray(rollCount)
        val keepValue = DoubleArray(keeps.size)
        // Fewer open categories first, so every next state is already computed.
        val masks = (1 until StrategyIndex.maskCount).sortedBy { Integer.bitCount(it) }
        for (mask in masks) {
            val free = Category.entries.filter { mask and it.bit != 0 }
            for (hadKniffel in listOf(false, true)) {
                points.fill(-1)
                for (r in 0 until rollCount) {
                    for (option in RuleEngine.preview(rules, free, hadKniffel, dice[r])) {
                        val award = option.bestAward ?: continue
                        val at = r * n + option.category.ordinal
                        points[at] = award.base + award.extra
                        base[at] = award.base
                    }
                }
                for (upper in StrategyIndex.firstUpper[mask]..StrategyIndex.lastUpper[mask]) {
                    // Last roll: the best entry, including the bonus gained and the next state.
                    for (r in 0 until rollCount) {
                        var best = Double.NEGATIVE_INFINITY
                        for (c in free) {
                            val p = points[r * n + c.ordinal]
                            if (p < 0) continue
                            val nextUpper = if (c.upper) upper + base[r * n + c.ordinal] else upper
                            val next = StrategyIndex.index(mask xor c.bit, nextUpper, hadKniffel || fiveEqual[r])
                            val v = p + upperBonus(nextUpper) - upperBonus(upper) + values[next]
                            if (v > best) best = v
                        }
                        rollValue[r] = best
                    }
                    // Two rerolls: hold the best keep of each roll.
                    repeat(2) {
                        keepValues(rollValue, keepValue)
                        for (r in 0 until rollCount) {
                            var best = Double.NEGATIVE_INFINITY
                            for (i in subStart[r] until subStart[r + 1]) best = maxOf(best, keepValue[subKeeps[i]])
                            rollValue[r] = best
                        }
                    }
                    // The first roll keeps nothing, so the turn is worth the value of the empty keep.
                    keepValues(rollValue, keepValue)
                    values[StrategyIndex.index(mask, upper, hadKniffel)] = keepValue[keeps.size - 1]
                }
            }
        }
        return values
    }

    /** Value of each keep: its five-dice roll's value, or the average over one more die. */
    private fun keepValues(rollValue: DoubleArray, keepValue: DoubleArray) {
        rollValue.copyInto(keepValue)
        for (k in rollCount until keeps.size) {
            var sum = 0.0
            for (f in 0 until FACES) sum += keepValue[plusDie[k * FACES + f]]
            keepValue[k] = sum / FACES
        }
    }
}
