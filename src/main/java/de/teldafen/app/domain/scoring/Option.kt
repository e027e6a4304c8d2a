/*
 * One category's choice for a roll: the award for scoring it, the award for striking it, or why it
 * cannot score.
 */
package de.teldafen.app.domain.scoring

import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category

data class Option(
    val category: Category,
    val score: Award?,
    val strike: Award?,
    val reason: String?,
) {
    val bestAward: Award? get() = score ?: strike
}
