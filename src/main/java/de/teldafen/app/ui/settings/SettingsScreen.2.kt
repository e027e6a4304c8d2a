package de.teldafen.app.ui.settings

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note
import de.teldafen.app.ui.components.Page
import de.teldafen.app.ui.components.Panel
import de.teldafen.app.ui.components.Problem
import de.teldafen.app.ui.components.RuleChoices
import de.teldafen.app.ui.theme.isDark
import de.teldafen.app.ui.theme.primary

@Composable fun SettingsScreen(modifier: Modifier, model: ShellModel, settings: Settings, info: () -> Unit) {
    val store = model.container.settings; val dark = settings.mode.isDark()
    // rememberSaveable keeps the open dialog and the deletion note across configuration changes,
    // so a rotation neither drops a pending confirmation nor hides the result.
    var askDelete by rememberSaveable { mutableStateOf(false) }
    var deleted by rememberSaveable { mutableStateOf(false) }
    // Wipes finished games only after the user confirms
    if (askDelete) Confirm("Gesamte Historie löschen?", "Alle abgeschlossenen Partien und ihre Würfe werden dauerhaft gelöscht. Laufende Partien und Einstellungen bleiben erhalten.", "Historie löschen",
        { askDelete = false }) { askDelete = false; model.submit({ model.container.games.deleteHistory() }) { deleted = true } }
    // Page gets two item groups: appearance settings first, then rules, data and info.
    Page(modifier,
        {
            item {
                Panel {
                    // "dark" is the resolved brightness, so under SYSTEM the label shows what the
                    // device currently gives, not the stored mode.
                    Heading("Darstellung"); Note("Aktiv: ${if (dark) "Dunkel" else "Hell"}${if (settings.mode == ThemeMode.SYSTEM) " · folgt dem Gerät" else " · für diese App"}")
                    ThemeMode.entries.forEach { Choice(it.label, settings.mode == it, { model.preference { store.mode(it) } }) }
                }
            }
            item {
                Panel {
                    Heading("Akzentfarbe")
                    // Each swatch is drawn with the primary colour for the current brightness, so
                    // the preview matches what the accent will look like right now.
                    Accent.entries.forEach { Choice(it.label, settings.accent == it, { model.preference { store.accent(it) } }, color = primary(it, dark)) }
                }
            }
        },
        {
            item {
                Panel {
                    Heading("Standardregel"); Note("Gilt für neue Partien.")
                    RuleChoices(settings.rules) { rs -> model.preference { store.rules(rs) } }
                }
            }
            item {
                Panel {
                    Heading("Lokale Daten"); Note("Deine Spielstände liegen nur auf diesem Gerät.")
                    OutlinedButton({ askDelete = true }) { Text("Gesamte Historie löschen") }
                    // Once set, the note stays for the life of the saved screen state; nothing
                    // here resets it.
                    if (deleted) Note("Historie gelöscht.")
                }
            }
            // Both problems can show together: a failed model action and an unreadable settings
            // store are independent.
            item { model.error?.let { Problem(it) }; if (settings.readError) Problem("Einstellungen konnten nicht gelesen werden.") }
            item {
                Panel {
                    // The version text also appears in RulesInfo; both places must change
                    // together.
                    Heading("Über"); Text("${stringResource(R.string.app_name)} 1.0.5")
                    TextButton(info) { Text("Regeln & Lizenzen") }
                }
            }
        })
}

@Composable fun RulesInfo(modifier: Modifier, licenses: () -> Unit) {
    val name = stringResource(R.string.app_name)
    Page(modifier) {
        item {
            Heading("So zählt $name"); Note("Würfelt mit fünf echten Würfeln. Nach spätestens drei Würfen tragt ihr eine freie Kategorie ein.")
        }
        item { RuleItem("1 Freie Kategorie", "Der Spielstein kann in jedes freie Feld zählen; dort entscheidet die Kastenzahl. Es zählt nur die höchste inhaltliche Kastenzahl, nicht die Summe.") }
        item { RuleItem("2 Bonusregeln", "Großer Stiefel: 50 Zusatzpunkte. D: 35. Spielleiter und persönlicher Großer Mond: 40. Normaler Mond: 30.") }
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
