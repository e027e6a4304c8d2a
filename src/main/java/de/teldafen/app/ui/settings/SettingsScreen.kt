/*
 * Builds the settings page and the rules-info page from lazy list sections. SettingsScreen shows
 * the passed Settings and writes each change through model.preference to the container's settings
 * store, so the marked choices follow the Settings argument rather than local state. Clearing the
 * history takes two steps: a saveable flag opens a confirmation, and only its confirm action calls
 * model.submit. RulesInfo chains static rule panels and hands the license link to its callback.
 */
package de.teldafen.app.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note
import de.teldafen.app.ui.components.Panel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.teldafen.app.R
import de.teldafen.app.app.ShellModel
import de.teldafen.app.data.settings.Accent
import de.teldafen.app.data.settings.Settings
import de.teldafen.app.data.settings.ThemeMode
import de.teldafen.app.ui.components.Choice
import de.teldafen.app.ui.components.Confirm
import de.teldafen.app.ui.components.Page
import de.teldafen.app.ui.components.Problem
import de.teldafen.app.ui.components.RuleChoices
import de.teldafen.app.ui.theme.isDark
import de.teldafen.app.ui.theme.primary

@Composable
private fun ClearHistoryButton(onClick: () -> Unit) {
    OutlinedButton(onClick) { Text("Gesamte Historie löschen") }
}

@Composable
private fun RulesButton(onClick: () -> Unit) {
    TextButton(onClick) { Text("Regeln, Quellen und Lizenzen") }
}

/**
 * As a LazyListScope extension it adds its own item to the caller's list, here a fixed panel on
 * upper-section scoring, fixed-value combinations and how the suggestion weighs the expected final
 * score.
 */
private fun LazyListScope.RulesPanel() {
    item {
        Panel {
            Heading("Oben und unten")
            Text("Einser bis Sechser brauchen mindestens einen Würfel dieser Zahl. Ohne Treffer ist das Feld nur zum Streichen verfügbar. Ab 63 Punkten oben kommen 35 Bonuspunkte hinzu.")
            Text("Drei- und Viererpasch zählen bei mindestens drei oder vier gleichen Augen die gesamte Augensumme. Chance zählt immer die Summe.")
            Text("Full House: genau eine Dreier- und eine Zweiergruppe, 25 Punkte. Vier aufeinanderfolgende Werte: 30, fünf: 40. Fünf gleiche: 50.")
            Note("4, 4, 4, 2, 2 → Full House 25, Dreierpasch 16, Vierer 12, Zweier 4 oder Chance 16.")
            Note("Der Vorschlag vergleicht den erwarteten eigenen Endstand: Was bringt der Wurf jetzt, und was sind die übrigen Felder später wert? Drei Zweier können deshalb besser sein als eine niedrige Chance. Der Vergleich berücksichtigt den oberen Bonus und die Zusatz-Kniffel deiner Regelvariante.")
        }
    }
}

private fun LazyListScope.ExtraKniffelPanel() {
    item {
        Panel {
            Heading("Weitere Kniffel")
            // One line per RuleSet entry, built from its label and explanation, so a new enum
            // entry shows up here without other changes.
            for (set in RuleSet.entries) Text(set.label + ": " + set.explanation)
            Text("Jeder bestätigte Fünfling zählt, auch außerhalb des Kniffelfelds. Ab dem zweiten gibt es +50 pro Wurf. Ein Streichen ohne Wurf zählt nicht.")
            Text("Fünf Vieren passen zu Vierern, beiden Paschen, Kniffel oder Chance. Im freien Dreierpasch bringt ein zusätzlicher Vierer-Kniffel klassisch 30+50, in der Meisterschaft 20+50. Passt kein freies Feld, bleibt beim Streichen der Bonus von 50 Punkten erhalten.")
            Note("Bei normalen Würfen kannst du auch dann bewusst streichen, wenn Punkte möglich sind. Der Vorschlag berücksichtigt das; Streichen musst du immer bestätigen.")
        }
    }
}

@Composable
private fun ThirdPartyLicensesButton(onClick: () -> Unit) {
    TextButton(onClick) { Text("Drittanbieter-Lizenzen") }
}

@Composable fun SettingsScreen(modifier: Modifier, model: ShellModel, settings: Settings, info: () -> Unit) {
    // dark comes from settings.mode and drives both the active-mode note and the accent swatch
    // colors, so the swatches match the current brightness.
    val store = model.container.settings; val dark = settings.mode.isDark()
    // Saveable, so an open confirmation dialog survives recreation.
    var askDelete by rememberSaveable { mutableStateOf(false) }
    // Set only by the second lambda passed to model.submit after confirmation, and never reset
    // here, so the success note stays as long as the saved state lives.
    var deleted by rememberSaveable { mutableStateOf(false) }
    // Wipes finished games only after the user confirms
    if (askDelete) Confirm("Gesamte Historie löschen?", "Alle abgeschlossenen Partien und ihre Würfe werden dauerhaft gelöscht. Laufende Partien und Einstellungen bleiben erhalten.", "Historie löschen",
        { askDelete = false }) { askDelete = false; model.submit({ model.container.games.deleteHistory() }) { deleted = true } }
    // Page gets two list builders: the first holds appearance and accent, the second holds rules,
    // local data, problems and the about panel.
    Page(modifier,
        {
            item {
                Panel {
                    Heading("Darstellung"); Note("Aktiv: ${if (dark) "Dunkel" else "Hell"}${if (settings.mode == ThemeMode.SYSTEM) " · folgt dem Gerät" else " · für diese App"}")
                    // Each ThemeMode entry becomes a choice marked when it equals settings.mode,
                    // and a tap stores that mode inside model.preference.
                    ThemeMode.entries.forEach { Choice(it.label, settings.mode == it, { model.preference { store.mode(it) } }) }
                }
            }
            item {
                Panel {
                    Heading("Akzentfarbe")
                    // primary(it, dark) previews each accent in the color it would have under the
                    // current brightness.
                    Accent.entries.forEach { Choice(it.label, settings.accent == it, { model.preference { store.accent(it) } }, swatch = primary(it, dark)) }
                }
            }
        },
        {
            item {
                Panel {
                    Heading("Standardregel"); Note("Gilt für neue Partien.")
                    // Only the stored default changes; games that are already running keep their
                    // rules.
                    RuleChoices(settings.rules) { rs -> model.preference { store.rules(rs) } }
                }
            }
            item {
                Panel {
                    Heading("Lokale Daten"); Note("Deine Spielstände liegen nur auf diesem Gerät.")
                    // Only raises the confirmation; nothing is deleted until it is accepted.
                    OutlinedButton({ askDelete = true }) { Text("Gesamte Historie löschen") }
                    if (deleted) Note("Historie gelöscht.")
                }
            }
            // The model error and the settings read flag are checked separately, so both problems
            // can show at once.
            item { model.error?.let { Problem(it) }; if (settings.readError) Problem("Einstellungen konnten nicht gelesen werden.") }
            item {
                Panel {
                    Heading("Über"); Text("${stringResource(R.string.app_name)} 1.0.5")
                    TextButton(info) { Text("Regeln & Lizenzen") }
                }
            }
        })
}

/**
 * Static rules page whose only action is the licenses callback.
 */
@Composable fun RulesInfo(modifier: Modifier, licenses: () -> Unit) {
    val name = stringResource(R.string.app_name)
    Page(modifier) {
        item {
            Heading("So zählt $name"); Note("Würfelt mit fünf echten Würfeln. Nach spätestens drei Würfen tragt ihr eine freie Kategorie ein.")
        }
        // Each extension adds its own item, so the panels appear in this call order below the
        // heading.
        RulesPanel()
        ExtraKniffelPanel()
        item {
            Panel {
                Heading("Über $name"); Text("Version 1.0.5 · Unabhängiger Punkteblock")
                Note("Kein offizielles Produkt von Schmidt Spiele. Regelquelle: Schmidt Spiele, Kniffel, Anleitung Art. 51203, S. 2–4 (2024).")
                Note("Kein Konto, keine Werbung, keine Netzwerkverbindung erforderlich. Deinstallation kann die lokalen Daten löschen.")
                TextButton(licenses) { Text("Open-Source-Lizenzen") }
            }
        }
    }
}

@Composable private fun RuleItem(title: String, text: String) = Panel { Heading(title); Note(text) }
