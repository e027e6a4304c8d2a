/*
 * Collects a five-dice roll and the score field it goes to, either as the active player's new turn
 * or as a correction of a saved turn. The main TurnEditor keeps restorable state: a dice string
 * with '0' for an empty die, an undo history, the selected die and the strike flag. From that
 * state it derives the roll, loads a strategy table on the IO dispatcher and builds a preview with
 * options and a suggestion. It then settles the field to use, with an explicit choice beating the
 * suggestion, and test-runs corrections through GamePlay.correct. EditorContainer hosts the result
 * as a bottom sheet or a side pane, TurnEditorBody renders the dice and scoring sections, and
 * EditorBody renders the save actions. The second TurnEditor overload shows only a status line and
 * a save button built from values its caller has already computed.
 */
package de.teldafen.app.ui.game

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.teldafen.app.ui.components.Problem
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.coerceAtMost
import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.model.RuleSet
import de.teldafen.app.domain.model.Turn
import de.teldafen.app.domain.scoring.Option
import de.teldafen.app.domain.scoring.totals
import de.teldafen.app.domain.usecase.GamePlay
import de.teldafen.app.domain.usecase.StrategyTable
import de.teldafen.app.domain.usecase.Suggestion
import de.teldafen.app.domain.usecase.TurnPreview
import de.teldafen.app.domain.usecase.previewTurn
import de.teldafen.app.ui.components.Confirm
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Klassische Augenanordnung für einen Würfel, gezeichnet auf einer 0..1-Fläche. */
@Composable
private fun Pips(face: Int) {
    // Dots are chosen by face value: odd faces get the centre dot, faces of 2 and up get one
    // diagonal, 4 and up the other diagonal, and 6 the middle pair. For example, 5 is odd and at
    // least 4, so it draws the centre plus both diagonals, five dots in all; 6 is even, so it
    // draws no centre and 2 + 2 + 2 = 6 dots. The dot radius is 9.5 % of the canvas width.
    val color = LocalContentColor.current
    Canvas(Modifier.size(22.dp)) {
        val r = size.width * 0.095f
        // Maps fractional coordinates to canvas pixels, so (0.8, 0.2) on the 22 dp canvas is the
        // top-right dot.
        fun dot(fx: Float, fy: Float) = drawCircle(color, r, Offset(size.width * fx, size.height * fy))
        if (face % 2 == 1) dot(0.5f, 0.5f)
        if (face >= 2) {
            dot(0.2f, 0.2f)
            dot(0.8f, 0.8f)
        }
        if (face >= 4) {
            dot(0.8f, 0.2f)
            dot(0.2f, 0.8f)
        }
        if (face == 6) {
            dot(0.2f, 0.5f)
            dot(0.8f, 0.5f)
        }
    }
}

/** Spacing of the editor: gap between its blocks, itemSpacing around its action bar. */
private data class Dimensions(val gap: Dp = 8.dp, val itemSpacing: Dp = 8.dp)

/**
 * Read by EditBar, EditorContent and EditorBody. Without a provider above them, they all get the
 * default 8 dp gap and item spacing.
 */
private val LocalDimensions = staticCompositionLocalOf { Dimensions() }

/** Action row of a correction, with its error above and a progress bar while busy. */
@Composable
private fun EditBar(modifier: Modifier, busy: Boolean, message: String?, content: @Composable RowScope.() -> Unit) {
    // Children are stacked with the shared gap in a fixed order: the error text if present, then
    // the progress bar while busy, then the action row.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(LocalDimensions.current.gap)) {
        message?.let { Problem(it) }
        if (busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(LocalDimensions.current.gap), Alignment.CenterVertically, content)
    }
}

/**
 * Each character of slots is one die, with '0' meaning empty, and target is the selected die index
 * or -1. With no valid target, the highlight falls to the first empty slot, so "30500" with target
 * -1 highlights index 1. When every die is filled and none is selected, indexOf returns -1 and no
 * slot is highlighted.
 */
@Composable
private fun DiceInput(
    slots: String,
    target: Int,
    enabled: Boolean,
    select: (Int) -> Unit,
    face: (Int) -> Unit,
) {
    // Fall back to the first empty slot when the target is out of range
    val position = if (target in slots.indices) target else slots.indexOf('0')
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The click and semantics lambdas are remembered per slot, so each Surface gets the same
        // instances across recompositions until their keys change.
        slots.forEachIndexed { index, value ->
            val selectIndex: () -> Unit = remember(select, index) { { select(index) } }
            // Screen readers hear 1-based numbers and "leer" for empty dice, for example "Würfel
            // 2: leer". The selected flag follows the same position as the visual highlight.
            val describeSlot: SemanticsPropertyReceiver.() -> Unit = remember(index, value, position) {
                {
                    contentDescription = "Würfel ${index + 1}: ${if (value == '0') "leer" else value}"
                    selected = position == index
                }
            }
            Surface(
                onClick = selectIndex,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .semantics(properties = describeSlot),
                enabled = enabled,
                shape = MaterialTheme.shapes.small,
                color = if (position == index) {
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surface
                },
                border = BorderStroke(
                    if (position == index) 2.dp else 1.dp,
                    if (position == index) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                ),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(if (value == '0') "–" else value.toString(), style = MaterialTheme.typography.titleMedium)
                }
            }
        }
    }
    Spacer(Modifier.height(8.dp))
    BoxWithConstraints {
        val cellSize = 48.dp
        val gap = 4.dp
        // Show all six faces in one row only if they fit at full cell size
        val minimumFaceRowWidth = cellSize * 6 + gap * 5
        // One row of six cells needs 6 × 48 dp + 5 × 4 dp = 308 dp. Anything narrower falls back
        // to 3 columns, which chunked(3) splits into the rows 1–3 and 4–6.
        val columns = if (maxWidth >= minimumFaceRowWidth) 6 else 3
        Column(verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start) {
            (1..6).chunked(columns).forEach { faces ->
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    faces.forEach { value ->
                        val selectFace: () -> Unit = remember(face, value) { { face(value) } }
                        val describeFace: SemanticsPropertyReceiver.() -> Unit = remember(value) {
                            { contentDescription = "Augenzahl $value" }
                        }
                        // Face buttons are enabled only when some die is targeted or a slot is
                        // still empty. Once all five dice are filled and none is selected, the
                        // user has to tap a die before a face tap can land anywhere.
                        Surface(
                            onClick = selectFace,
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = cellSize)
                                .semantics(properties = describeFace),
                            enabled = enabled && (target >= 0 || slots.contains('0')),
                            shape = MaterialTheme.shapes.small,
                            color = MaterialTheme.colorScheme.secondaryContainer,
                        ) {
                            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                                Pips(value)
                                Text(value.toString(), style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the strategy's pick, how its points break down, and, when an alternative exists, a
 * comparison of expected final totals. The accept button is only offered while the pick is not
 * already the active selection.
 */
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
            // The polite live region makes screen readers announce the title whenever the
            // suggestion changes under new dice.
            Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite })
            // Only nonzero extras are listed. For example, base 25 with extra 50 and no upper
            // bonus renders as "25 Feldpunkte + 50 Zusatz-Kniffel", followed by the suggestion's
            // own gain value.
            val parts = buildList {
                add("${suggestion.award.base} Feldpunkte")
                if (suggestion.award.extra > 0) add("${suggestion.award.extra} Zusatz-Kniffel")
                if (suggestion.upperBonus > 0) add("${suggestion.upperBonus} oberer Bonus")
            }
            Text("${parts.joinToString(" + ")} · jetzt +${suggestion.gain} gesamt.")
            alternative?.let { other ->
                val otherName = "${other.category.label}${if (other.isStrike) " streichen" else ""}"
                // The reason text is chosen in order. A suggested strike set against a scoring
                // alternative explains that the field is kept free and what it would score now. An
                // alternative in CHANCE with a higher gain says Chance stays free. Otherwise no
                // reason is given, and only the expected totals follow.
                val reason = when {
                    suggestion.isStrike && !other.isStrike ->
                        "Streichen hält ${other.category.label} für später frei. " +
                            "Dort wären jetzt ${other.gain} Punkte möglich. "
                    other.category == Category.CHANCE && other.gain > suggestion.gain ->
                        "Chance bleibt für später frei. "
                    else -> ""
                }
                // average formats with a German decimal comma and one decimal place, so an
                // expected total of 234.56 reads "234,6".
                Note(reason + "Erwarteter Endstand: ${average(suggestion)} Punkte. Mit „$otherName“: ${average(other)}.")
            }
            // The caller passes selected as true when both the category and the strike mode match
            // the suggestion, so the button disappears once the suggestion has been taken.
            if (!selected) {
                OutlinedButton(onClick = choose, enabled = !busy) {
                    Text("Empfehlung übernehmen")
                }
            }
        }
    }
}

/**
 * Makes the whole row one selectable radio item with a minimum 48 dp touch height; the award is
 * shown through Award.points.
 */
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
        // onClick = null leaves click handling to the row's selectable modifier, so one tap
        // triggers choose once and the row carries the radio semantics.
        RadioButton(selected = selected, onClick = null, enabled = !busy)
        Spacer(Modifier.width(10.dp))
        Text(category.label, Modifier.weight(1f))
        Text("${award.points()} P.", style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Hides a zero extra: base 30 with extra 0 gives "30", while base 25 with extra 50 gives "25 +
 * 50".
 */
private fun Award.points(): String =
    if (extra == 0) base.toString() else "$base + $extra"

/**
 * Builds the text for the correction confirm dialog by comparing the game before and after the
 * correction. It needs fromIndex inside before.turns, and after.turns must hold a turn at every
 * index of before.turns from fromIndex on.
 */
private fun changeSummary(before: Game, after: Game, fromIndex: Int): String {
    val lines = buildString {
        // The edited turn is always listed; later turns appear only when their award changed. For
        // example, with fromIndex 3, turns at 3, 4 and 5, and only turn 5's award changed, the
        // text has lines for Zug 4 and Zug 6.
        before.turns.indices.filter { it >= fromIndex }.forEach { index ->
            val old = before.turns[index]
            val new = after.turns[index]
            if (index == fromIndex || old.award != new.award) {
                append("Zug ${index + 1}: ${old.move.category.label} ${awardText(old.award)} → ")
                append("${new.move.category.label} ${awardText(new.award)}\n")
            }
        }
    }
    // The totals are those of the player who owns the edited turn, looked up in the old game.
    // first throws if no player has that id.
    val playerId = before.turns[fromIndex].move.playerId
    val player = before.players.first { it.id == playerId }
    val oldTotals = totals(before.turnsOf(player))
    val newTotals = totals(after.turnsOf(player))
    return lines + "Oberer Bonus: ${oldTotals.bonus} → ${newTotals.bonus}. " +
        "Gesamt: ${oldTotals.grandTotal} → ${newTotals.grandTotal}."
}

/**
 * Unlike Award.points, this always prints the extra, for example "12 + 0 Zusatz", so the old and
 * new values line up in the summary.
 */
private fun awardText(award: Award): String = "${award.base} + ${award.extra} Zusatz"

/**
 * A null paneWidth gives a fully expanded modal bottom sheet. A width gives a full-height side
 * pane with its own title, close button and back handling. On both paths dismissing is refused
 * while busy: the sheet's dismiss request and system back check busy, and the close button is
 * disabled.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditorContainer(
    paneWidth: Dp?,
    busy: Boolean,
    dismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (paneWidth == null) {
        ModalBottomSheet(
            onDismissRequest = { if (!busy) dismiss() },
            modifier = Modifier.testTag("turnSheet"),
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            content = { content() },
        )
    } else {
        BackHandler(enabled = true) { if (!busy) dismiss() }
        Surface(
            modifier = Modifier
                .width(paneWidth)
                .fillMaxHeight()
                .testTag("turnPane")
                .semantics { paneTitle = "Wurfeingabe" },
            shape = MaterialTheme.shapes.large,
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp)) {
                    Text("Wurfeingabe", style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.weight(1f))
                    TextButton(onClick = dismiss, enabled = !busy) { Text("Schließen") }
                }
                HorizontalDivider()
                content()
            }
        }
    }
}

/**
 * The entry point for both new turns and corrections, chosen by whether index points at a saved
 * turn. Selection state lives in the caller's fieldSelection. Dice, history, strike mode and
 * dialog flags are kept in rememberSaveable, so they survive configuration changes. save receives
 * the finished Move, and reset is called after the user confirms removing turns from index onward.
 */
@Composable
fun TurnEditor(
    game: Game,
    index: Int,
    fieldSelection: MutableState<Category?>,
    busy: Boolean,
    error: String?,
    dismiss: () -> Unit,
    save: (Move) -> Unit,
    reset: () -> Unit,
    paneWidth: Dp? = null,
) {
    // An index past the saved turns means a new entry for game.active. If there is neither a saved
    // turn nor an active player, the composable returns without drawing anything.
    val turn = game.turns.getOrNull(index)
    val isNewEntry = turn == null
    val player = turn?.let { saved -> game.players.first { it.id == saved.move.playerId } }
        ?: game.active ?: return
    // For a correction, the dice start as the saved digits joined, for example [3, 5, 2, 1, 6]
    // gives "35216"; a new entry starts with all dice empty.
    val dice = rememberSaveable { mutableStateOf(turn?.move?.dice?.values?.joinToString("") ?: "00000") }
    val history = rememberSaveable { mutableStateOf(emptyList<String>()) }
    val activeDie = rememberSaveable { mutableIntStateOf(-1) }
    val strike = rememberSaveable { mutableStateOf(turn?.move?.cross == true) }
    val strikeConfirmShown = rememberSaveable { mutableStateOf(false) }
    val resetConfirmShown = rememberSaveable { mutableStateOf(false) }
    val diceText = dice.value
    // A roll exists only once every die has a value; '0' marks an empty die.
    val roll = remember(diceText) { diceText.takeUnless { '0' in it }?.map { it.digitToInt() }?.let(::DiceRoll) }
    // "35216" becomes a DiceRoll, while "35206" gives a null roll and counts as incomplete.
    // All-empty "00000" also gives a null roll but is not incomplete, and that is the state in
    // which a strike can still be saved.
    val diceIncomplete = roll == null && diceText != "00000"
    // The table is computed off the main thread and is null until it arrives. It is recomputed
    // only when game.rules changes, not on every game update.
    val strategy = produceState<StrategyTable?>(null, game.rules) {
        value = withContext(Dispatchers.IO) { strategyTable(game) }
    }
    // The preview is recomputed when the game, roll, index or loaded table changes. For a new
    // entry it is asked about the next free slot, game.turns.size.
    val loadedStrategy = strategy.value
    // Proposals are suggestions until the player explicitly selects the category.
    val proposal = remember(game, roll, index, loadedStrategy) {
        previewTurn(game, roll, if (isNewEntry) game.turns.size else index, strategy.value)
    }
    val options = proposal.options
    val suggestion = proposal.suggestion
    // Strike mode only applies while at least one option can be struck.
    val usesStrike = strike.value &&
        options.any { it.strike != null }
    // The strategy proposal is used only when it belongs to the decision mode
    // currently shown to the user.
    val selectedCategory = fieldSelection.value
        ?: suggestion?.takeIf { it.isStrike == usesStrike }?.category
    // An explicit pick wins. Otherwise the suggestion is only preselected if its strike flag
    // matches the current mode, so a strike suggestion preselects nothing while regular scoring is
    // shown. The pick only counts if it is among the current options.
    val selected = options.firstOrNull { it.category == selectedCategory }
    // In strike mode an award exists only with all-full or all-empty dice, and then it is the
    // option's strike award. In regular mode it is the option's score. A missing award keeps every
    // save button disabled.
    val selectedAward = when {
        usesStrike && !diceIncomplete -> selected?.strike
        !usesStrike -> selected?.score
        else -> null
    }
    // The roll may be null here, which is the case of a strike entered with empty dice.
    val selectedMove = selected?.let { Move(player.id, it.category, roll, usesStrike) }
    // The trial correction runs only for saved turns that have both a move and an award.
    // runCatching turns a rejected correction into editError, which is shown in the edit bar and
    // blocks saving. A successful result feeds the before/after summary.
    val editResult = remember(game, index, selectedMove, selectedAward) {
        if (selectedMove != null && selectedAward != null && !isNewEntry) {
            runCatching { GamePlay.correct(game, index, selectedMove, game.updatedAt) }
        } else null
    }
    val editError = editResult?.exceptionOrNull()
    val editSummary = editResult?.getOrNull()?.let { changeSummary(game, it, index) }
    val selectedPoints = selectedAward?.points()
    // Labels are checked in order: corrections always get the review label, then strikes, then
    // regular entries, which show points when known, for example "Eintragen · 25 + 50 Punkte".
    val action = when {
        !isNewEntry -> "Korrektur prüfen"
        usesStrike -> "Streichung prüfen"
        selectedPoints != null -> "Eintragen · $selectedPoints Punkte"
        else -> "Eintragen"
    }
    // One flag drives both the strike confirmation for new entries and the save confirmation for
    // corrections. The dialog is only drawn while a move and an award exist, and the flag stays
    // set until the user confirms or cancels.
    if (strikeConfirmShown.value && selectedMove != null && selectedAward != null) {
        val title = if (isNewEntry) "Feld wirklich streichen?" else "Korrektur bestätigen?"
        // Corrections show the change summary. A new entry shows the player, the field and the
        // struck points.
        val text = editSummary ?: "${player.name} · ${selectedMove.category.label}: gestrichen, ${selectedPoints} Punkte."
        val confirm = if (isNewEntry) "Jetzt streichen" else "Korrektur speichern"
        Confirm(title, text, confirm, { strikeConfirmShown.value = false }) {
            strikeConfirmShown.value = false
            save(selectedMove)
        }
    }
    if (resetConfirmShown.value) {
        // Counts the turns from index to the end, so 10 saved turns with index 6 remove 4 (Zug 7
        // to 10).
        val removed = game.turns.size - index
        Confirm(
            title = "Ab Zug ${index + 1} zurücksetzen?",
            message = "$removed bestätigte Züge werden entfernt. Danach ist ${player.name} am Zug.",
            action = "Züge zurücksetzen",
            cancel = { resetConfirmShown.value = false },
        ) {
            resetConfirmShown.value = false
            reset()
        }
    }
    // The action area is handed to TurnEditorBody as a lambda, so the body decides whether it
    // scrolls with the content or stays pinned at the bottom.
    val content: @Composable () -> Unit = {
        EditorContent(
            selectedCategory, usesStrike, selectedAward, turn, strikeConfirmShown, selectedMove,
            save, busy, editError, fieldSelection, action
        )
    }
    val scroll = rememberScrollState()
    // BoxWithConstraints gives TurnEditorBody the height it uses to decide where the actions go.
    EditorContainer(paneWidth, busy, dismiss) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            TurnEditorBody(
                scroll, content, turn, game, index, player, roll, busy, activeDie, dice,
                history, suggestion, proposal, selectedCategory, usesStrike, fieldSelection, strike,
                selected, selectedAward, options, editError, resetConfirmShown, error, diceIncomplete,
                dismiss, strategy
            )
        }
    }
}

/**
 * Wraps the action area in a column with the shared gap; only corrections get the extra top
 * padding below the body.
 */
@Composable
private fun EditorContent(
    selectedCategory: Category?,
    usesStrike: Boolean,
    selectedAward: Award?,
    turn: Turn?,
    strikeConfirmShown: MutableState<Boolean>,
    selectedMove: Move?,
    save: (Move) -> Unit,
    busy: Boolean,
    editError: Throwable?,
    fieldSelection: MutableState<Category?>,
    action: String,
) {
    Column(
        if (turn != null) Modifier.padding(top = 8.dp) else Modifier,
        verticalArrangement = Arrangement.spacedBy(LocalDimensions.current.gap),
    ) {
        EditorBody(
            turn, selectedMove, save, busy, editError, selectedCategory, fieldSelection, action,
            usesStrike, selectedAward, strikeConfirmShown
        )
    }
}

@Composable
private fun EditorBody(
    turn: Turn?,
    selectedMove: Move?,
    save: (Move) -> Unit,
    busy: Boolean,
    editError: Throwable?,
    selectedCategory: Category?,
    fieldSelection: MutableState<Category?>,
    quickLabel: String,
    usesStrike: Boolean,
    selectedAward: Award?,
    strikeConfirmShown: MutableState<Boolean>,
) {
    val dimensions = LocalDimensions.current
    val spacing = dimensions.itemSpacing
    // Saving needs an idle editor, a complete move with an award, and no failed trial correction.
    val canSave = !busy && selectedMove != null && selectedAward != null && editError == null
    if (turn != null) {
        EditBar(Modifier.fillMaxWidth().padding(vertical = spacing), busy, editError?.localizedMessage) {
            // Clearing the explicit pick makes the selection fall back to the suggestion, if it
            // fits the current mode.
            TextButton({ fieldSelection.value = null }, enabled = !busy && selectedCategory != null) { Text("Abbrechen") }
            Button({ strikeConfirmShown.value = true }, Modifier.weight(1f), canSave) { Text(quickLabel) }
        }
    } else {
        // For new entries, there is no error bar because editError is only produced for
        // corrections.
        Row(Modifier.fillMaxWidth().padding(bottom = spacing), horizontalArrangement = Arrangement.spacedBy(dimensions.gap)) {
            // Strikes go through the confirm dialog, regular entries are saved directly.
            Button(
                { if (usesStrike) strikeConfirmShown.value = true else selectedMove?.let(save) },
                Modifier.weight(1f),
                canSave,
            ) { Text(quickLabel) }
        }
    }
}

/**
 * Undo depth: the history keeps the newest 100 dice texts, so the 101st push drops the oldest.
 */
private const val UNDO_LIMIT = 100

/**
 * A compact variant driven only by its parameters: a status line and one save button. The button
 * is enabled only with an award, no error and an idle editor. A new regular entry calls onMove at
 * once; strikes and existing turns first open a dialog whose OK calls onMove.
 */
@Composable
fun TurnEditor(
    turn: Turn?,
    category: Category?,
    strike: Boolean,
    roll: DiceRoll?,
    award: Award?,
    move: Move?,
    busy: Boolean,
    error: Throwable?,
    buttonLabel: String,
    onMove: (Move) -> Unit,
    onAbort: () -> Unit,
) {
    var text by remember { mutableStateOf("") }
    var history by remember { mutableStateOf(listOf<String>()) }
    var historyIndex by remember { mutableIntStateOf(-1) }
    var selectedCategory by remember { mutableStateOf<Category?>(null) }
    var confirmOpen by remember { mutableStateOf(false) }
    var falscheWahlOpen by remember { mutableStateOf(false) }

    // Text ersetzen: der bisherige Text landet im Verlauf (höchstens
    // UNDO_LIMIT Einträge), ein Schritt zurück im Verlauf wird verworfen.
    fun replace(value: String) {
        if (text != value) {
            history = ArrayList((history + text).takeLast(UNDO_LIMIT))
        }
        text = value
        historyIndex = -1
    }

    // Only shown while a move exists; dismissing closes the dialog without saving.
    if (confirmOpen && move != null) {
        AlertDialog(
            onDismissRequest = { confirmOpen = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmOpen = false
                    onMove(move)
                }) { Text("OK") }
            },
        )
    }

    if (falscheWahlOpen) {
        AlertDialog(
            onDismissRequest = { falscheWahlOpen = false },
            confirmButton = {
                TextButton(onClick = {
                    falscheWahlOpen = false
                    onAbort()
                }) { Text("OK") }
            },
        )
    }

    Surface {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
            // The first matching case wins, so a strike shows "Zum Streichen" even with a complete
            // roll, and "Nicht wertbar" needs a roll whose selected field has no award.
            Text(
                when {
                    category == null -> "Noch kein Feld gewählt"
                    strike -> "Zum Streichen: ${category.label}"
                    roll != null && award == null -> "Nicht wertbar: ${category.label}"
                    selectedCategory == null -> "Vorschlag: ${category.label}"
                    else -> "Auswahl: ${category.label}"
                },
                style = MaterialTheme.typography.labelLarge,
            )
            Button(
                onClick = {
                    // Streichen oder ein laufender Zug verlangen eine Bestätigung.
                    if (!strike && turn == null) {
                        if (move != null) onMove(move)
                    } else {
                        confirmOpen = true
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && award != null && error == null,
            ) {
                Text(buttonLabel)
            }
        }
    }
}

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
    resetConfirmShown: MutableState<Boolean>,
    message: String?,
    incompleteRoll: Boolean,
    onCancel: () -> Unit,
    strategyState: State<StrategyTable?>,
) {
    // With enough height the actions stay pinned below the scrolling area.
    val roomy = maxHeight >= 200.dp * LocalDensity.current.fontScale
    // The threshold grows with the font scale: at 1.5 the pane needs 300 dp before the actions are
    // pinned. Below that, the actions sit inside the scroll area after the messages.
    Column {
        // weight(1f) before verticalScroll makes the scroll area take only the height left over,
        // so pinned actions below it stay visible.
        Column(
            Modifier.fillMaxWidth().weight(1f).testTag("editor").verticalScroll(scrollState)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                if (turn == null) "Jetzt am Zug · Runde ${game.round}/13" else "Korrektur · Zug ${turnIndex + 1}",
                style = MaterialTheme.typography.labelLarge,
            )
            Text(
                player.name,
                Modifier.testTag("turnPlayer").semantics { heading() },
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.headlineLarge,
            )
            Text("1. Würfel eingeben", style = MaterialTheme.typography.titleMedium)
            // The hint follows the die selection first, then whether the roll is complete.
            Note(
                if (readSelectedDie(selectedDie) >= 0) "Augenzahl für Würfel ${readSelectedDie(selectedDie) + 1} antippen."
                else if (roll == null) "Tippe die fünf gewürfelten Augenzahlen nacheinander an."
                else "Alle fünf erfasst. Zum Ändern einen Würfel antippen."
            )
            // Face taps fill the selected die, or otherwise the first empty one. Because
            // replaceDice clears the selection, the next tap moves on to the next empty die:
            // "30000" with no selection plus a tap on 5 becomes "35000".
            DiceInput(
                readDice(dice),
                readSelectedDie(selectedDie),
                !locked,
                { writeSelectedDie(selectedDie, it) },
                { digit ->
                    // Fill the selected die, otherwise the first empty one.
                    val slot = if (readSelectedDie(selectedDie) >= 0) readSelectedDie(selectedDie) else readDice(dice).indexOf('0')
                    // slot is -1 when every die is full and none is selected, so the tap is
                    // ignored.
                    if (slot >= 0 && slot < readDice(dice).length) {
                        replaceDice(dice, history, selectedDie, readDice(dice).replaceRange(slot, slot + 1, digit.toString()))
                    }
                },
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    if (roll != null) "Summe: ${roll.sum}" else "${readDice(dice).count { it != '0' }}/5",
                    Modifier.weight(1f),
                )
                // Undo restores the last saved text, drops it from the history and clears the die
                // selection. It does not push the current text, so an undone step cannot be
                // redone.
                TextButton(
                    onClick = {
                        val previous = readHistory(history).lastOrNull()
                        if (previous != null) {
                            writeDice(dice, previous)
                            writeHistory(history, ArrayList(readHistory(history).dropLast(1)))
                            writeSelectedDie(selectedDie, -1)
                        }
                    },
                    enabled = !locked && readHistory(history).isNotEmpty(),
                ) { Text("Rückgängig") }
                // Clearing goes through replaceDice, so it can be undone.
                TextButton(
                    onClick = { replaceDice(dice, history, selectedDie, "00000") },
                    enabled = !locked && readDice(dice) != "00000",
                ) { Text("Leeren") }
            }
            HorizontalDivider()
            Text("2. Punkte zuordnen", style = MaterialTheme.typography.titleMedium)
            // The recommendation counts as taken only when both category and strike mode match the
            // suggestion.
            if (suggestion != null) {
                Recommendation(
                    suggestion,
                    preview?.alternative,
                    picked == suggestion.category && strikeMode == suggestion.isStrike,
                    locked,
                    { selectSuggestion(suggestion, pickedState, strikeState) },
                )
            } else {
                // With a complete roll, a null strategy table reads as still computing. Once it is
                // set and there is still no suggestion, no field keeps later turns possible.
                Note(
                    if (roll == null) "Nach dem fünften Würfel erscheint der Vorschlag für deinen Punkteblock."
                    else if (readStrategy(strategyState) == null) "Feldvorschlag wird berechnet …"
                    else "Für diesen Wurf gibt es keine Zuordnung, die alle späteren Züge erhält."
                )
            }
            // Shown only when the suggestion's extra award equals 50. The text depends on strike
            // mode and on whether the rules are CLASSIC_CURRENT_V1.
            if (suggestion != null && suggestion.award.extra == 50) {
                Note(
                    if (suggestion.isStrike) "Beim Streichen bleibt der Zusatz-Kniffel mit +50 Punkten erhalten."
                    else if (game.rules == RuleSet.CLASSIC_CURRENT_V1) "Joker: Höchstwert im passenden Feld und +50 Zusatzpunkte."
                    else "Meisterschaft: passende Wertung und +50 Zusatzpunkte."
                )
            }
            // Explains why a field picked in regular mode has no score for the complete roll,
            // using the option's own reason.
            if (roll != null && pickedOption != null && pickedAward == null && !strikeMode) {
                Note("${pickedOption.category.label}: ${pickedOption.reason ?: ""}")
            }
            // With a complete roll and no scorable option, strikes are the only way forward.
            if (roll != null && options.none { it.score != null }) {
                Note("Kein freies Punktefeld passt. Es bleibt nur Streichen.")
            }
            // Only corrections produce an error here. The reset button opens the confirmation that
            // removes this turn and all later ones.
            if (error != null) {
                Problem(error.message ?: "")
                OutlinedButton(
                    onClick = { writeResetConfirmShown(resetConfirmShown, true) },
                    enabled = !locked,
                    content = ComposableSingletonsTurnEditor.resetFromHereLabel,
                )
            }
            message?.let { Problem(it) }
            // The same actions lambda appears exactly once, here or pinned below, depending on
            // roomy.
            if (!roomy) {
                actions()
            }
            // The toggle is offered only while some option can be struck. Switching keeps the
            // picked category; if it has no award in the new mode, saving stays disabled.
            if (options.any { it.strike != null }) {
                TextButton(
                    onClick = { writeStrikeMode(strikeState, !strikeMode) },
                    enabled = !locked,
                ) { Text(if (strikeMode) "Zur regulären Wertung" else "Streichen") }
            }
            if (strikeMode && incompleteRoll) {
                Note("Für die Streichung den Wurf vervollständigen oder leeren.")
            }
            val choices = options.mapNotNull { choice ->
                (if (strikeMode) choice.strike else choice.score)?.let { choice.category to it }
            }
            // choices pairs each category with its award for the current mode and drops options
            // that have none.
            if (choices.isNotEmpty()) {
                Heading(if (strikeMode) "Feld zum Streichen" else "Passende Punktefelder")
                choices.forEach { (category, award) ->
                    CategoryRow(category, award, picked == category, locked, { selectCategory(category, pickedState) })
                }
            }
            TextButton(onClick = { if (!locked) onCancel() }) { Text("Abbrechen") }
        }
        // Pinned below a divider so the save action stays reachable however long the list is.
        if (roomy) {
            HorizontalDivider()
            actions()
        }
    }
}

// Small helpers that set or read editor state for the turn editor's click handlers.

private fun readStrategy(
    tableState: State<StrategyTable?>,
): StrategyTable? = tableState.value

/**
 * These writers are called from click handlers, so they change state outside composition and
 * trigger a recomposition.
 */
private fun writeSelectedDie(target: MutableIntState, value: Int) {
    target.intValue = value
}

private fun writeHistory(target: MutableState<List<String>>, value: List<String>) {
    target.value = value
}

private fun writeDice(target: MutableState<String>, value: String) {
    target.value = value
}

/**
 * Writes into the caller's fieldSelection state, which TurnEditor reads as the explicit pick.
 */
private fun setCategoryState(
    target: MutableState<Category?>,
    value: Category?,
) {
    target.value = value
}

// Taking a suggestion clears the manually selected category and adopts its strike flag.
private fun selectSuggestion(
    suggestion: Suggestion,
    selectedCategoryState: MutableState<Category?>,
    isStrikeState: MutableState<Boolean>,
) {
    // Clearing instead of storing the category lets the selection keep following the suggestion
    // when new dice change it.
    setCategoryState(selectedCategoryState, null)
    writeStrikeMode(isStrikeState, suggestion.isStrike)
}

private fun selectCategory(
    category: Category,
    selectedCategoryState: MutableState<Category?>,
) {
    // Replaces any earlier pick; in this file only selectSuggestion resets it to null.
    setCategoryState(selectedCategoryState, category)
}

/**
 * Reading these during composition subscribes the caller to the state; reading them inside a click
 * handler only fetches the current value.
 */
private fun readSelectedDie(target: MutableIntState): Int = target.intValue

private fun readDice(target: MutableState<String>): String = target.value

private fun readHistory(target: MutableState<List<String>>): List<String> = target.value

private fun writeStrikeMode(target: MutableState<Boolean>, value: Boolean) {
    target.value = value
}

private fun writeResetConfirmShown(target: MutableState<Boolean>, value: Boolean) {
    target.value = value
}

// Undoable replace: the old dice text goes to the history (at most UNDO_LIMIT entries), the new
// text is set, and the die selection is cleared.
private fun replaceDice(
    dice: MutableState<String>,
    history: MutableState<List<String>>,
    selectedDie: MutableIntState,
    value: String,
) {
    // A history entry is pushed only on a real change. For example, "35000" becoming "35200"
    // pushes "35000", while replacing a value with itself pushes nothing.
    if (readDice(dice) != value) {
        writeHistory(history, ArrayList((readHistory(history) + readDice(dice)).takeLast(UNDO_LIMIT)))
    }
    // The selection is cleared even when the text is unchanged, so every face tap or clear ends
    // with no die targeted.
    writeDice(dice, value)
    writeSelectedDie(selectedDie, -1)
}
