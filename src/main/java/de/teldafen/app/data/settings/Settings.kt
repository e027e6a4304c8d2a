/*
 * Immutable snapshot of user preferences whose defaults stand in for unset values; readError marks
 * a snapshot built after a failed read.
 */
package de.teldafen.app.data.settings

import de.teldafen.app.domain.model.RuleSet

data class Settings(
    val mode: ThemeMode = ThemeMode.SYSTEM,
    val accent: Accent = Accent.INDIGO,
    val rules: RuleSet = RuleSet.CLASSIC_CURRENT_V1,
    val recent: List<String> = emptyList(),
    val readError: Boolean = false,
)
