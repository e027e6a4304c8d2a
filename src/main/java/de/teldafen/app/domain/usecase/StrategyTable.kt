package de.teldafen.app.domain.usecase

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.RuleSet
import java.nio.ByteBuffer
import java.nio.FloatBuffer

/** Bit of this category in a category mask. */
val Category.bit: Int get() = 1 shl ordinal

/** Precomputed strategy values for a rule set, loaded from strategy/<RuleSet>.bin. */
class StrategyTable private constructor(private val values: FloatBuffer) {

    /** Expected points from the remaining turns. */
    fun remaining(mask: Int, upper: Int, hadKniffel: Boolean): Double =
        values[StrategyIndex.index(mask, upper, hadKniffel)].toDouble()

    companion object {
        /** The loaded table for a rule set, parsed on first use only. */
        fun forRules(rules: RuleSet): StrategyTable = tables.getValue(rules).value

        // Lazy: each table is read and parsed on first use.
        private val tables =
            RuleSet.entries.associateWith { rules ->
                lazy {
                    // The default lazy mode is synchronized, so concurrent first calls read the
                    // file once. A missing resource throws here.
                    val bytes = requireNotNull(
                        StrategyTable::class.java.getResourceAsStream("/strategy/${rules.name}.bin")
                    ).use { it.readBytes() }
                    // The blob must match the StrategyIndex layout exactly, or loading fails.
                    check(bytes.size == StrategyIndex.size * Float.SIZE_BYTES)
                    // ByteBuffer reads big-endian by default, so the file must store big-endian
                    // floats.
                    val values = ByteBuffer.wrap(bytes).asFloatBuffer()
                    StrategyTable(values)
                }
            }
    }
}
