/*
 * Two rule variants, each with a German label and explanation text; version is always 1.
 */
package de.teldafen.app.domain.model

enum class RuleSet(val label: String, val explanation: String) { CLASSIC_CURRENT_V1("Klassisch", "Weitere Fünflinge: +50 und der Höchstwert in einem passenden freien Feld. Passt nichts, ein Feld streichen."), CHAMPIONSHIP_V1("Meisterschaft", "Weitere Fünflinge: +50 und passend werten. Passt nichts, ein Feld streichen."); val version: Int get() = 1 }
