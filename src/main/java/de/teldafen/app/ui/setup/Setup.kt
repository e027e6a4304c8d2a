/*
 * Collects the seat names, their order and a rule set, and hands both to start when the button is
 * pressed. The name list and the rules live in saveable state inside Setup. Adding, removing,
 * reordering and taking over recent names all go through seats, while typing in a field replaces a
 * single entry directly. Names.error judges the current list, and a non-null message is shown and
 * disables the start button, which is also disabled while busy is true.
 */
package de.teldafen.app.ui.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import de.teldafen.app.data.settings.Settings
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Names
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.ui.components.Page
import de.teldafen.app.ui.components.Panel
import de.teldafen.app.ui.components.Problem
import de.teldafen.app.ui.components.RuleChoices

private val headingItemContent: @Composable LazyItemScope.() -> Unit = {
    Heading("Wer spielt mit?")
    Note("Die Sitzreihenfolge bestimmt, wer beginnt und wer folgt.")
}

private val lastNamesButtonText: @Composable RowScope.() -> Unit = { Text("Letzte Namen übernehmen") }

private val arrowUpText: @Composable () -> Unit = { Text("↑") }

private val arrowDownText: @Composable () -> Unit = { Text("↓") }

private val closeText: @Composable () -> Unit = { Text("×") }

private val addPersonButtonText: @Composable RowScope.() -> Unit = { Text("Person hinzufügen") }

private val startGameButtonText: @Composable RowScope.() -> Unit = { Text("Spiel starten") }

/** Setup screen: seat names, their order and the rule profile before a game starts.
 * @param modifier The page modifier. */
@Composable
fun Setup(
    modifier: Modifier,
    preset: Game?,
    settings: Settings,
    busy: Boolean,
    error: String?,
    start: (List<String>, RuleSet) -> Unit,
) {
    // Seats start from the preset's players, or two blank names.
    var names by rememberSaveable { mutableStateOf(preset?.players?.map { it.name } ?: listOf("", "")) }
    // Rules come from the preset if there is one, else from the settings. Both values are only
    // initial: rememberSaveable keeps the edited state across recreation, so later preset or
    // settings changes don't replace it.
    var rules by rememberSaveable { mutableStateOf(preset?.rules ?: settings.rules) }
    // Recomputed from the current list on every recomposition; null means the names pass and Los
    // may be enabled.
    val nameStatus = Names.error(names)
    val focus = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current

    // Clears focus and hides the keyboard before replacing the seat list.
    fun seats(value: List<String>) {
        // Focus and keyboard are dropped before the list changes shape, since fields then move to
        // other indices. Typing in a field (its onValueChange below) skips this, so the keyboard
        // stays open while editing.
        focus.clearFocus()
        keyboard?.hide()
        names = value
    }

    fun reorder(from: Int, to: Int) {
        // removeAt runs before add, so to is an index into the shortened list. For A, B, C,
        // reorder(2, 1) removes C, leaving A, B, then inserts at 1, giving A, C, B. Callers only
        // pass neighbouring indices, and the enabled flags keep those in range.
        seats(names.toMutableList().apply { add(to, removeAt(from)) })
    }

    Page(modifier, leading = {
        item { Heading("Wer spielt mit?") }
        if (settings.recent.isNotEmpty()) {
            item {
                OutlinedButton(onClick = { seats(settings.recent) }) {
                    Heading("Letzte Runde")
                }
            }
        }
        item("seats") {
            Column(
                Modifier,
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                names.forEachIndexed { index, name ->
                    Panel {
                        OutlinedTextField(
                            name,
                            { value ->
                                names = names.toMutableList().apply { set(index, value) }
                            },
                            Modifier.fillMaxWidth(),
                            label = { Text("Name ${index + 1}") },
                            keyboardOptions = KeyboardOptions(
                                imeAction = if (index == names.lastIndex) ImeAction.Done else ImeAction.Next,
                            ),
                            singleLine = true,
                        )
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Index 0 is the seat that begins, so it gets its own label.
                            Text(if (index == 0) "Beginnt" else "Platz ${index + 1}", Modifier.weight(1f))
                            IconButton(
                                onClick = { reorder(index, index - 1) },
                                Modifier.semantics { contentDescription = "Platz ${index + 1} nach oben" },
                                enabled = index > 0,
                            ) { Heading("↑") }
                            IconButton(
                                onClick = { reorder(index, index + 1) },
                                Modifier.semantics { contentDescription = "Platz ${index + 1} nach unten" },
                                enabled = index < names.lastIndex,
                            ) { Heading("↓") }
                            // Removing is disabled at two seats, so this control never takes the
                            // list below two.
                            IconButton(
                                onClick = { seats(names.toMutableList().apply { removeAt(index) }) },
                                Modifier.semantics { contentDescription = "Platz ${index + 1} entfernen" },
                                enabled = names.size > 2,
                            ) { Heading("Entfernen") }
                        }
                    }
                }
            }
        }
        if (names.size < 8) {
            item {
                OutlinedButton(onClick = { seats(names + "") }) {
                    Heading("Platz anbauen")
                }
            }
        }
    }, content = {
        item {
            Panel {
                Heading("Regelprofil")
                RuleChoices(rules, { rules = it })
            }
        }
        item {
            if (nameStatus != null) Note(nameStatus)
            if (error != null) Problem(error)
            // Names are passed exactly as typed, without trimming, together with the chosen rules.
            Button(
                { start(names, rules) },
                Modifier.fillMaxWidth().heightIn(min = 48.dp),
                enabled = !busy && nameStatus == null,
            ) { Heading("Los") }
        }
    })
}
