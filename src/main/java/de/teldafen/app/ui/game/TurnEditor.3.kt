package de.teldafen.app.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.usecase.Suggestion
import de.teldafen.app.ui.components.Note
import java.util.Locale

@Composable
private fun Recommendation(
    suggestion: Suggestion,
    alternative: Suggestion?,
    selected: Boolean,
    busy: Boolean,
    choose: () -> Unit,
) {
    val label = suggestion.category.label
    Surface(
        color = MaterialTheme.colorScheme.primaryContainer,
        shape = MaterialTheme.shapes.medium,
    ) {
        Column(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Expected final score, formatted with German decimal comma.
            fun average(s: Suggestion): String = "%.1f".format(Locale.GERMAN, s.expectedTotal)

            val title = if (suggestion.isStrike) {
                "Vorschlag zum Streichen: $label"
            } else {
                "Empfehlung: $label"
            }
            // A polite live region lets screen readers announce the new title when the suggestion
            // changes, without interrupting current speech.
            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
            // Base points are always listed. Extras and upper bonus appear only when above zero.
            val parts = buildList {
                add("${suggestion.award.base} Feldpunkte")
                if (suggestion.award.extra > 0) add("${suggestion.award.extra} Zusatz-Kniffel")
                if (suggestion.upperBonus > 0) add("${suggestion.upperBonus} oberer Bonus")
            }
            Text("${parts.joinToString(" + ")} · jetzt +${suggestion.gain} gesamt.")
            alternative?.let { other ->
                val otherName = "${other.category.label}${if (other.isStrike) " streichen" else ""}"
                // A reason is given only when a strike is preferred over a scoring alternative, or
                // when Chance would score more now. Otherwise the note shows just both expected
                // totals.
                val reason = when {
                    suggestion.isStrike && !other.isStrike ->
                        "Streichen hält ${other.category.label} für später frei. " +
                            "Dort wären jetzt ${other.gain} Punkte möglich. "
                    other.category == Category.CHANCE && other.gain > suggestion.gain ->
                        "Chance bleibt für später frei. "
                    else -> ""
                }
                Note(reason + "Erwarteter Endstand: ${average(suggestion)} Punkte. Mit „$otherName“: ${average(other)}.")
            }
            // The button is hidden once this suggestion is selected and disabled while busy.
            if (!selected) {
                OutlinedButton(onClick = choose, enabled = !busy) {
                    Text("Empfehlung übernehmen")
                }
            }
        }
    }
}

@Composable
private fun CategoryRow(
    category: Category,
    award: Award,
    selected: Boolean,
    busy: Boolean,
    choose: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(selected = selected, enabled = !busy, role = Role.RadioButton, onClick = choose)
            .heightIn(min = 48.dp)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onClick is null so the row's selectable handles every tap. The row is then one touch
        // target and one accessibility node announced as a radio button.
        RadioButton(selected = selected, onClick = null, enabled = !busy)
        Spacer(Modifier.width(10.dp))
        Text(category.label, Modifier.weight(1f))
        Text("${award.points()} P.", style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Extra points are shown separately. For example, base 25 with extra 100 gives "25 + 100", and
 * extra 0 gives "25".
 */
private fun Award.points(): String =
    if (extra == 0) base.toString() else "$base + $extra"
