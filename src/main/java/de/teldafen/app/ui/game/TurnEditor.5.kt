package de.teldafen.app.ui.game

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.Player
import de.teldafen.app.domain.model.Turn
import de.teldafen.app.domain.scoring.Option
import de.teldafen.app.domain.usecase.GamePlay
import de.teldafen.app.domain.usecase.StrategyTable
import de.teldafen.app.domain.usecase.Suggestion
import de.teldafen.app.domain.usecase.TurnPreview
import de.teldafen.app.domain.usecase.previewTurn
import de.teldafen.app.ui.components.Confirm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
    // A null turn means a new entry for the active player; an existing turn is edited for the
    // player who made it.
    val turn = game.turns.getOrNull(index)
    val isResume = turn == null
    // Throws if no player matches the saved move's player id. Returns without rendering when a new
    // entry is started but no player is active.
    val player = turn?.let { saved -> game.players.first { it.id == saved.move.playerId } }
        ?: game.active ?: return
    // One character per die, so a fresh entry starts as five '0' (all dice empty).
    val dice = rememberSaveable { mutableStateOf(turn?.move?.dice?.values?.joinToString("") ?: "00000") }
    val values = rememberSaveable { mutableStateOf(emptyList<Option>()) }
    val activeDie = rememberSaveable { mutableIntStateOf(-1) }
    val strike = rememberSaveable { mutableStateOf(turn?.move?.cross == true) }
    val strikeConfirmShown = rememberSaveable { mutableStateOf(false) }
    val resetConfirmShown = rememberSaveable { mutableStateOf(false) }
    val diceText = dice.value
    // A roll exists only once every die has a value; '0' marks an empty die.
    val roll = remember(diceText) { diceText.takeUnless { '0' in it }?.map { it.digitToInt() }?.let(::DiceRoll) }
    // True only for a partly entered roll. All five dice empty does not count as incomplete, so a
    // strike can still be chosen without any roll.
    val diceIncomplete = roll == null && diceText != "00000"
    // Loads off the main thread and reloads only when the rules change. The value stays null until
    // the table is loaded.
    val strategy = produceState<StrategyTable?>(null, game.rules) {
        value = withContext(Dispatchers.IO) { loadStrategyTable(game) }
    }
    val loadedStrategy = strategy.value
    // Proposals are suggestions until the player explicitly selects the category.
    val proposal = remember(game, roll, index, loadedStrategy) {
        // A new entry is previewed at the next free position. For example, with 12 saved turns it
        // is previewed at index 12.
        previewTurn(game, roll, if (isResume) game.turns.size else index, strategy.value)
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
    val selected = options.firstOrNull { it.category == selectedCategory }
    // A strike on a partly entered roll has no award. With no award, both save buttons stay
    // disabled.
    val selectedAward = when {
        usesStrike && !diceIncomplete -> selected?.strike
        !usesStrike -> selected?.score
        else -> null
    }
    // The roll may be null here when a strike is entered with all dice empty.
    val selectedMove = selected?.let { Move(player.id, it.category, roll, usesStrike) }
    // The correction is tried only for saved turns. A failure is kept as a result so its message
    // can be shown and saving blocked, instead of it being thrown during composition.
    val editResult = remember(game, index, selectedMove, selectedAward) {
        if (selectedMove != null && selectedAward != null && !isResume) {
            runCatching { GamePlay.correct(game, index, selectedMove, game.updatedAt) }
        } else null
    }
    val editError = editResult?.exceptionOrNull()
    val editSummary = editResult?.getOrNull()?.let { changeSummary(game, it, index) }
    val selectedPoints = selectedAward?.let(::points)
    val action = when {
        !isResume -> "Korrektur prüfen"
        usesStrike -> "Streichung prüfen"
        selectedPoints != null -> "Eintragen · $selectedPoints Punkte"
        else -> "Eintragen"
    }
    // The dialog disappears on its own if the selection stops producing a move or an award.
    if (strikeConfirmShown.value && selectedMove != null && selectedAward != null) {
        val title = if (isResume) "Feld wirklich streichen?" else "Korrektur bestätigen?"
        val text = editSummary ?: "${player.name} · ${selectedMove.category.label}: gestrichen, ${selectedPoints} Punkte."
        val confirm = if (isResume) "Jetzt streichen" else "Korrektur speichern"
        Confirm(title, text, confirm, { strikeConfirmShown.value = false }) {
            strikeConfirmShown.value = false
            save(selectedMove)
        }
    }
    if (resetConfirmShown.value) {
        // Counts this turn and every later one. For example, with 10 turns and index 3 it removes
        // 7 and the title reads "Zug 4".
        val removed = game.turns.size - index
        Confirm(
            title = "Ab Zug ${index + 1} zurücksetzen?",
            text = "$removed bestätigte Züge werden entfernt. Danach ist ${player.name} am Zug.",
            action = "Züge zurücksetzen",
            dismiss = { resetConfirmShown.value = false },
        ) {
            resetConfirmShown.value = false
            reset()
        }
    }
    val content: @Composable () -> Unit = {
        EditorContent(
            selectedCategory, usesStrike, selectedAward, turn, strikeConfirmShown, selectedMove,
            save, busy, editError, fieldSelection, action
        )
    }
    val scroll = rememberScrollState()
    // Without a pane width the editor opens as a bottom sheet. With a pane width it is a card no
    // wider than 520dp.
    EditorContainer(paneWidth, busy, dismiss) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            EditorBox(
                paneWidth, scroll, content, turn, game, index, player, roll, busy, activeDie, dice,
                values, suggestion, proposal, selectedCategory, usesStrike, fieldSelection, strike,
                selected, selectedAward, options, editError, resetConfirmShown, error, diceIncomplete,
                dismiss, strategy
            )
        }
    }
}

@Composable
private fun BoxWithConstraintsScope.EditorBox(
    paneWidth: Dp?,
    scroll: ScrollState,
    content: @Composable () -> Unit,
    turn: Turn?,
    game: Game,
    index: Int,
    player: Player,
    roll: DiceRoll?,
    busy: Boolean,
    activeDie: MutableIntState,
    dice: MutableState<String>,
    values: MutableState<List<Option>>,
    suggestion: Suggestion?,
    proposal: TurnPreview,
    selectedCategory: Category?,
    usesStrike: Boolean,
    fieldSelection: MutableState<Category?>,
    strike: MutableState<Boolean>,
    selected: Option?,
    selectedAward: Award?,
    options: List<Option>,
    editError: Throwable?,
    resetConfirmShown: MutableState<Boolean>,
    error: String?,
    diceIncomplete: Boolean,
    dismiss: () -> Unit,
    strategy: State<StrategyTable?>,
) {
    if (paneWidth == null) {
        val keyboardState = hideKeyboardState()
        // The first bottom padding sits outside the scroll area and the second inside it, so the
        // last item can scroll clear of the edge.
        Column(
            Modifier.fillMaxWidth().padding(bottom = LocalDimensions.current.gap)
                .verticalScroll(scroll).padding(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(LocalDimensions.current.gap),
        ) {
            turn?.let { CorrectionImpact(game, index, player, LocalDimensions.current) }
            EditorContingent(
                keyboardState, player, index, game, dice, activeDie, strategy, values, proposal,
                suggestion, selected, options, fieldSelection, strike, usesStrike, selectedAward,
                selectedCategory, roll, diceIncomplete, editError, error, resetConfirmShown, busy,
                dismiss, content
            )
        }
    } else {
        // In pane mode only the action buttons are shown here.
        content()
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditorContainer(
    paneWidth: Dp?,
    busy: Boolean,
    dismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (paneWidth == null) {
        ModalBottomSheet(onDismissRequest = dismiss) { content() }
    } else {
        val busyState = busySemantics(busy)
        Card(
            Modifier.width(paneWidth.coerceAtMost(520.dp)).fillMaxHeight().then(busyState),
            colors = CardDefaults.cardColors(MaterialTheme.colorScheme.surfaceContainerLow),
        ) { content() }
    }
}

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
    // A correction that failed its preview can never be saved.
    val canSave = !busy && selectedMove != null && selectedAward != null && editError == null
    if (turn != null) {
        EditBar(Modifier.fillMaxWidth().padding(vertical = spacing), busy, editError?.localizedMessage) {
            // Clearing the manual choice falls back to the strategy suggestion. Because of this,
            // the button is also enabled when only a suggestion is selected.
            TextButton({ fieldSelection.value = null }, enabled = !busy && selectedCategory != null) { Text("Abbrechen") }
            // Corrections always go through the confirm dialog, including ones that are not
            // strikes.
            Button({ strikeConfirmShown.value = true }, Modifier.weight(1f), canSave) { Text(quickLabel) }
        }
    } else {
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
