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

@Composable
private fun ClearHistoryButton(onClick: () -> Unit) {
    OutlinedButton(onClick) { Text("Gesamte Historie löschen") }
}

@Composable
private fun RulesButton(onClick: () -> Unit) {
    TextButton(onClick) { Text("Regeln, Quellen und Lizenzen") }
}

/**
 * Adds a single lazy-list item, so it is called from a LazyListScope builder rather than composed
 * directly.
 */
private fun LazyListScope.RulesPanel() {
    item {
        Panel {
            Heading("Oben und unten")
            // 63 is three of each face: 3 × (1+2+3+4+5+6) = 3 × 21.
            Text("Einser bis Sechser brauchen mindestens einen Würfel dieser Zahl. Ohne Treffer ist das Feld nur zum Streichen verfügbar. Ab 63 Punkten oben kommen 35 Bonuspunkte hinzu.")
            Text("Drei- und Viererpasch zählen bei mindestens drei oder vier gleichen Augen die gesamte Augensumme. Chance zählt immer die Summe.")
            Text("Full House: genau eine Dreier- und eine Zweiergruppe, 25 Punkte. Vier aufeinanderfolgende Werte: 30, fünf: 40. Fünf gleiche: 50.")
            // The dice sum to 4+4+4+2+2 = 16, so three of a kind and chance both give 16. Fours
            // give 3×4 = 12 and twos give 2×2 = 4.
            Note("4, 4, 4, 2, 2 → Full House 25, Dreierpasch 16, Vierer 12, Zweier 4 oder Chance 16.")
            Note("Der Vorschlag vergleicht den erwarteten eigenen Endstand: Was bringt der Wurf jetzt, und was sind die übrigen Felder später wert? Drei Zweier können deshalb besser sein als eine niedrige Chance. Der Vergleich berücksichtigt den oberen Bonus und die Zusatz-Kniffel deiner Regelvariante.")
        }
    }
}

private fun LazyListScope.ExtraKniffelPanel() {
    item {
        Panel {
            Heading("Weitere Kniffel")
            // Prints one line per RuleSet entry in declaration order, so a new variant shows up
            // here without edits.
            for (set in RuleSet.entries) Text(set.label + ": " + set.explanation)
            Text("Jeder bestätigte Fünfling zählt, auch außerhalb des Kniffelfelds. Ab dem zweiten gibt es +50 pro Wurf. Ein Streichen ohne Wurf zählt nicht.")
            // These figures are literal strings and are not computed from the rules.
            Text("Fünf Vieren passen zu Vierern, beiden Paschen, Kniffel oder Chance. Im freien Dreierpasch bringt ein zusätzlicher Vierer-Kniffel klassisch 30+50, in der Meisterschaft 20+50. Passt kein freies Feld, bleibt beim Streichen der Bonus von 50 Punkten erhalten.")
            Note("Bei normalen Würfen kannst du auch dann bewusst streichen, wenn Punkte möglich sind. Der Vorschlag berücksichtigt das; Streichen musst du immer bestätigen.")
        }
    }
}

@Composable
private fun ThirdPartyLicensesButton(onClick: () -> Unit) {
    TextButton(onClick) { Text("Drittanbieter-Lizenzen") }
}
