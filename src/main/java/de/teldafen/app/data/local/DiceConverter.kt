package de.teldafen.app.data.local

import androidx.room.TypeConverter
import de.teldafen.app.domain.model.DiceRoll

// Stores a roll as one integer, one decimal digit per die.
class DiceConverter {
    /**
     * Folds left to right, so dice 3, 1, 6 become (3*10+1)*10+6 = 316.
     */
    @TypeConverter
    fun encode(dice: DiceRoll?): Int? = dice?.values?.fold(0) { total, value -> total * 10 + value }

    @TypeConverter
    fun decode(encoded: Int?): DiceRoll? = encoded?.toString()?.map { it.digitToInt() }?.let(::DiceRoll)
}
