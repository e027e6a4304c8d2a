package de.teldafen.app.ui.game

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.domain.model.Turn
import de.teldafen.app.domain.scoring.Option
import de.teldafen.app.domain.usecase.Suggestion
import de.teldafen.app.domain.usecase.TurnPreview
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note
import de.teldafen.app.ui.components.Problem

// Body of the turn editor inside the box that measures its constraints: the dice
// entry, the scoring choices and the notes and buttons around them.
@Composable
private fun BoxWithConstraintsScope.TurnEditorBody(
    scrollState: ScrollState,
    actions: @Composable () -> Unit,
    turn: Turn?,
    game: Game,
    turnIndex: Int,
    player: Player,
    roll: DiceRoll?,
    locked: Boolean,
    selectedDie: MutableIntState,
    dice: MutableState<String>,
    history: MutableState<List<String>>,
    suggestion: Suggestion?,
    preview: TurnPreview?,
    picked: Category?,
    strikeMode: Boolean,
    pickedState: MutableState<Category?>,
    strikeState: MutableState<Boolean>,
    pickedOption: Option?,
    pickedAward: Award?,
    options: List<Option>,
    error: Throwable?,
    errorDismissed: MutableState<Boolean>,
    message: String?,
    incompleteRoll: Boolean,
    onCancel: () -> Unit,
    pendingState: State<String?>,
) {
    // With enough height the actions stay pinned below the scrolling area.
    val roomy = maxHeight >= 200.dp * LocalDensity.current.fontScale
    Column {
        // weight(1f) gives the scrolling area only the height left over, so the actions pinned
        // below it stay on screen when roomy.
        Column(
            Modifier.fillMaxWidth().weight(1f).testTag("editor").verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // turnIndex is zero-based, so it is shown plus one. The round is shown out of 13.
            Text(
                if (turn == null) "Jetzt am Zug \u00b7 Runde ${game.round}/13" else "Korrektur \u00b7 Zug ${turnIndex + 1}",
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                player.name,
                Modifier.testTag("turnPlayer").semantics { heading() },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.headlineLarge,
            )
            Text("1. W\u00fcrfel eingeben", style = MaterialTheme.typography.titleMedium)
            // The selected die index is zero-based, so "Würfel 1" is index 0.
            Note(
                if (readSelectedDie(selectedDie) >= 0) "Augenzahl f\u00fcr W\u00fcrfel ${readSelectedDie(selectedDie) + 1} antippen."
                else if (roll == null) "Tippe die f\u00fcnf gew\u00fcrfelten Augenzahlen nacheinander an."
                else "Alle f\u00fcnf erfasst. Zum \u00c4ndern einen W\u00fcrfel antippen."
            )
            DiceInput(
                readDice(dice),
                readSelectedDie(selectedDie),
                !locked,
                { writeSelectedDie(selectedDie, it) },
                { digit ->
                    // Fill the selected die, otherwise the first empty one.
                    val slot = if (readSelectedDie(selectedDie) >= 0) readSelectedDie(selectedDie) else readDice(dice).indexOf('0')
                    // indexOf gives -1 once no die shows '0', so with nothing selected and every
                    // die filled a tap changes nothing; the bounds check also drops a selected
                    // index beyond the string.
                    if (slot >= 0 && slot < readDice(dice).length) {
                        // Only the one character at the slot changes. For example, "35000" with
                        // digit 4 and no selection becomes "35400".
                        replaceDice(dice, history, selectedDie, readDice(dice).replaceRange(slot, slot + 1, digit.toString()))
                    }
                },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (roll != null) "Summe: ${roll.sum}" else "${readDice(dice).count { it != '0' }}/5",
                    Modifier.weight(1f),
                )
                TextButton(
                    onClick = {
                        val previous = readHistory(history).lastOrNull()
                        if (previous != null) {
                            writeDice(dice, previous)
                            // The undone entry is dropped into a new list rather than by editing
                            // the old one in place.
                            writeHistory(history, ArrayList(readHistory(history).dropLast(1)))
                            // -1 means no die is selected, so the next digit goes to the first
                            // empty die again.
                            writeSelectedDie(selectedDie, -1)
                        }
                    },
                    enabled = !locked && readHistory(history).isNotEmpty(),
                ) { Text("R\u00fcckg\u00e4ngig") }
                // "00000" is the empty roll, so the button is disabled once every die is already
                // empty.
                TextButton(
                    onClick = { replaceDice(dice, history, selectedDie, "00000") },
                    enabled = !locked && readDice(dice) != "00000",
                ) { Text("Leeren") }
            }
            HorizontalDivider()
            Text("2. Punkte zuordnen", style = MaterialTheme.typography.titleMedium)
            if (suggestion != null) {
                Recommendation(
                    suggestion,
                    preview?.alternative,
                    picked == suggestion.category && strikeMode == suggestion.isStrike,
                    locked,
                    { selectSuggestion(suggestion, pickedState, strikeState) },
                )
            } else {
                // With a complete roll, a null pending value reads as still computing. Once it is
                // set and there is still no suggestion, no field keeps later turns possible.
                Note(
                    if (roll == null) "Nach dem f\u00fcnften W\u00fcrfel erscheint der Vorschlag f\u00fcr deinen Punkteblock."
                    else if (readPending(pendingState) == null) "Feldvorschlag wird berechnet \u2026"
                    else "F\u00fcr diesen Wurf gibt es keine Zuordnung, die alle sp\u00e4teren Z\u00fcge erh\u00e4lt."
                )
            }
            // The wording of the +50 bonus depends on striking and on the rule set in force.
            if (suggestion != null && suggestion.award?.extra == 50) {
                Note(
                    if (suggestion.isStrike) "Beim Streichen bleibt der Zusatz-Kniffel mit +50 Punkten erhalten."
                    else if (game.rules == RuleSet.CLASSIC_CURRENT_V1) "Joker: H\u00f6chstwert im passenden Feld und +50 Zusatzpunkte."
                    else "Meisterschaft: passende Wertung und +50 Zusatzpunkte."
                )
            }
            // The scoring reason is shown only for a regular pick that carries no award.
            if (roll != null && pickedOption != null && pickedAward == null && !strikeMode) {
                Note("${pickedOption.category.label}: ${pickedOption.reason ?: ""}")
            }
            if (roll != null && options.none { it.score != null }) {
                Note("Kein freies Punktefeld passt. Es bleibt nur Streichen.")
            }
            if (error != null) {
                Problem(error.message ?: "")
                OutlinedButton(
                    onClick = { writeErrorDismissed(errorDismissed, true) },
                    enabled = !locked,
                ) { Text("Ausblenden") }
            }
            message?.let { Problem(it) }
            // Without room the actions scroll with the content instead, so they appear here or at
            // the bottom, never in both places.
            if (!roomy) {
                actions()
            }
            // The toggle exists only when at least one field can be struck.
            if (options.any { it.strike != null }) {
                TextButton(
                    onClick = { writeStrikeMode(strikeState, !strikeMode) },
                    enabled = !locked,
                ) { Text(if (strikeMode) "Zur regul\u00e4ren Wertung" else "Streichen") }
            }
            if (strikeMode && incompleteRoll) {
                Note("F\u00fcr die Streichung den Wurf vervollst\u00e4ndigen oder leeren.")
            }
            // Options with no award for the current mode are dropped, so the list holds either
            // scorable or strikable fields, never both.
            val choices = options.mapNotNull { choice ->
                (if (strikeMode) choice.strike else choice.score)?.let { choice.category to it }
            }
            if (choices.isNotEmpty()) {
                Heading(if (strikeMode) "Feld zum Streichen" else "Passende Punktefelder")
                choices.forEach { (category, award) ->
                    CategoryRow(category, award, picked == category, locked, { selectCategory(category, pickedState) })
                }
            }
            // The button stays enabled, but cancelling is ignored while locked.
            TextButton(onClick = { if (!locked) onCancel() }) { Text("Abbrechen") }
        }
        // Pinned actions sit outside the scroll and keep the divider above them.
        if (roomy) {
            HorizontalDivider()
            actions()
        }
    }
}
