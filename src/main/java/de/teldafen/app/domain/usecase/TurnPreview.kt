package de.teldafen.app.domain.usecase

import de.teldafen.app.domain.scoring.Option

/** Entry options for a roll together with the suggested entry and an alternative. */
data class TurnPreview(
    val options: List<Option>,
    /** The suggested entry, if any. */
    val suggestion: Suggestion?,
    /** An alternative suggestion, if any. */
    val alternative: Suggestion? = null,
)
