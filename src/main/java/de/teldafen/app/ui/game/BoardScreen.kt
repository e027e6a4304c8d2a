/*
 * Shows a game's score table as a Compose screen, with a turn editor, a detail dialog for a tapped
 * turn, and confirmations for undo and delete. On two-pane layouts the editor sits beside the
 * table. Editor and category state are saved and keyed on the game id and turn count, so recording
 * or removing a turn starts them over. Every way into the editor goes through edit, which stamps
 * the request with the game's current revision. Writes run through model.submit, and the editor is
 * cleared in its completion callback.
 */
package de.teldafen.app.ui.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.teldafen.app.R
import de.teldafen.app.app.ActionModel
import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.EntryType
import de.teldafen.app.domain.model.Game
import de.teldafen.app.ui.components.Confirm
import de.teldafen.app.ui.components.Frame
import de.teldafen.app.ui.components.Note
import de.teldafen.app.ui.components.Problem

@Composable
fun BoardScreen(game: Game, repo: GameRepository, model: ActionModel, back: () -> Unit, go: (String) -> Unit, deleted: () -> Unit) {
    // An unfinished game opens with a new-entry request (index -1) at the current revision, and a
    // finished game opens with none. Because the key includes turns.size, a successful entry
    // re-runs this and opens a fresh request for the next turn.
    var editor by rememberSaveable(game.id, game.turns.size) { mutableStateOf(if (game.finished) null else EditorRequest(-1, game.revision)) }
    val category = rememberSaveable(game.id, game.turns.size) { mutableStateOf<Category?>(null) }
    // Not keyed, so the selected index can outlive a turn change; getOrNull below hides the dialog
    // if that turn no longer exists.
    var selected by rememberSaveable { mutableStateOf<Int?>(null) }
    var pending by rememberSaveable { mutableStateOf<String?>(null) }
    val wide = booleanResource(R.bool.two_pane)
    // True only when the editor is shown beside the table; on narrow layouts the editor can be set
    // while this stays false.
    val open = wide && editor != null
    // Ignored while an action is running, so an in-flight submit keeps its editor.
    val close: () -> Unit = { if (!model.busy) editor = null }
    val title = if (game.finished) "Abgeschlossener Block" else "Punkteblock"
    // With a side editor open, back closes the editor first instead of leaving the screen.
    val goBack = if (open) close else back
    Frame(title, goBack, go, { dismiss ->
        if (!game.finished && !open) DropdownMenuItem(text = { Text("Neuer Eintrag") }, onClick = { dismiss(); edit(model, cat = null, game, { category.value = it }, { editor = it }, { selected = it }, -1) })
        if (game.turns.isNotEmpty()) DropdownMenuItem(text = { Text("Letzten Zug rückgängig") }, onClick = { dismiss(); pending = "undo" })
        DropdownMenuItem(text = { Text("Partie löschen") }, onClick = { dismiss(); pending = "delete" })
        HorizontalDivider()
    }) { body ->
        BoxWithConstraints(body) {
            // For example, a 1000dp width gives 400dp, while 800dp gives 320dp, which is raised to
            // 360dp.
            val editWidth = if (wide) (maxWidth * 0.4f).coerceIn(360.dp, 480.dp) else null
            // The header is hidden for finished games, while a side editor is open, or when less
            // than 220dp of height is available.
            val header = !game.finished && !open && maxHeight >= 220.dp
            val inset = if (wide) 16.dp else 0.dp
            Row(Modifier.fillMaxSize().padding(start = inset, top = 0.dp, end = inset, bottom = inset), horizontalArrangement = Arrangement.spacedBy(inset)) {
                Column(Modifier.weight(1f).then(if (wide) Modifier.clip(MaterialTheme.shapes.large) else Modifier)) {
                    if (header) Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 0.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) { val active = requireNotNull(game.active); Column(Modifier.weight(1f)) { Text(active.name, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleMedium); Note("Am Zug · ${game.turnsOf(active).size}/13 Felder") }; Button({ edit(model, cat = null, game, { category.value = it }, { editor = it }, { selected = it }, -1) }, enabled = !model.busy) { Text("Eintragen") } }
                    // While an editor is present, the error goes to TurnEditor instead.
                    if (editor == null) model.error?.let { Problem(it) }
                    // Category taps are disabled while a side editor is busy or is correcting an
                    // existing turn. Otherwise a tap opens a new entry preset to that category.
                    // Row taps select a turn unless busy.
                    ScoreTable(game, Modifier.weight(1f), if (open && (model.busy || editor?.index != -1)) null else { value -> edit(model, cat = value, game, { category.value = it }, { editor = it }, { selected = it }, -1) }) { if (!model.busy) selected = it }
                }
                editor?.let { request ->
                    key(game.id, game.turns.size, request) {
                        val (index, revision) = request
                        // A request opened for an older revision of the game is dropped.
                        if (game.revision == revision) TurnEditor(game, index, category, model.busy, model.error, close, { move -> model.submit({ recordOrCorrectMove(index, repo, game, revision, move) }) { editor = null } }, { model.submit({ resetGameFrom(repo, game, revision, index) }) { editor = null } }, editWidth)
                        else LaunchedEffect(request) { editor = null }
                    }
                }
            }
        }
    }
    selected?.let { index ->
        game.turns.getOrNull(index)?.let { turn ->
            val name = game.players.first { it.id == turn.move.playerId }.name
            val type = when (turn.award.type) { EntryType.REGULAR -> "Regulär"; EntryType.JOKER -> "Joker-Höchstwert"; EntryType.CROSSED_OUT -> "Gestrichen" }
            // Korrigieren reopens the editor on this turn's index and category, and edit also
            // closes this dialog.
            AlertDialog(onDismissRequest = { selected = null }, confirmButton = { TextButton({ edit(model, cat = turn.move.category, game, { category.value = it }, { editor = it }, { selected = it }, index) }) { Text("Korrigieren") } }, dismissButton = { TextButton({ selected = null }) { Text("Schließen") } }, title = { Text("${turn.move.category.label} · $name") }, text = {
                Column {
                    val dice = turn.move.dice?.values?.joinToString(" · ") ?: "Ohne dokumentierten Wurf"
                    Text("Zug ${index + 1} · ${game.rules.label}\n$dice\n$type: ${turn.award.base} Punkte · ${turn.award.extra} Zusatzpunkte")
                    // Only one request can be open, so correcting this turn replaces a side entry
                    // for another index.
                    if (open && editor?.index != index) Note("Eine offene Eingabe wird beim Wechsel zur Korrektur verworfen.")
                }
            })
        }
    }
    // Each confirmation clears pending before submitting. Undo passes no completion callback, so
    // the screen stays open afterwards.
    if (pending == "undo") Confirm("Letzten Zug rückgängig machen?", "Der letzte Eintrag wird entfernt. Die Partie kann an dieser Stelle fortgesetzt werden.", "Rückgängig", { pending = null }, { pending = null; model.submit({ repo.undo(game) }) })
    // deleted is passed as the completion callback, so leaving the screen follows the submit.
    if (pending == "delete") Confirm("Partie löschen?", "Dieser Punkteblock mit ${game.turns.size} Zügen wird dauerhaft gelöscht.", "Partie löschen", { pending = null }, { pending = null; model.submit({ deleteGame(repo, game) }) { deleted() } })
}

/**
 * Clears the old error, sets the category (null for a plain new entry), stamps the request with
 * the current revision so a stale one is dropped, and closes the turn dialog.
 */
private fun edit(model: ActionModel, cat: Category?, game: Game, setCategory: (Category?) -> Unit, setEditor: (EditorRequest?) -> Unit, setSelected: (Int?) -> Unit, index: Int) {
    model.clearError()
    setCategory(cat)
    setEditor(EditorRequest(index, game.revision))
    setSelected(null)
}
