/*
 * Display themes selectable in settings, each with a German label.
 */
package de.teldafen.app.data.settings

enum class ThemeMode(val label: String) { SYSTEM("System"), LIGHT("Hell"), DARK("Dunkel") }
