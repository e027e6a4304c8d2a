package de.teldafen.app.ui.game

import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.scoring.Totals

/** One scoreboard line: either a category entry or a computed total. */
internal data class Line(
    val label: String,
    val category: Category? = null,
    val total: ((Totals) -> String)? = null,
)
