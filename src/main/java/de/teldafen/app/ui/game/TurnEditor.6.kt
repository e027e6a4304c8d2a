package de.teldafen.app.ui.game

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Category
import de.teldafen.app.domain.model.DiceRoll
import de.teldafen.app.domain.model.Move
import de.teldafen.app.domain.model.Turn

private const val UNDO_LIMIT = 100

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
    // The value -1 means no step back is active; replace resets it.
    var historyIndex by remember { mutableIntStateOf(-1) }
    var selectedCategory by remember { mutableStateOf<Category?>(null) }
    var pendingPoker by remember { mutableStateOf(false) }
    var confirmOpen by remember { mutableStateOf(false) }
    var falscheWahlOpen by remember { mutableStateOf(false) }

    // Text ersetzen: der bisherige Text landet im Verlauf (höchstens
    // UNDO_LIMIT Einträge), ein Schritt zurück im Verlauf wird verworfen.
    fun replace(value: String) {
        if (text != value) {
            // Only a real change is recorded, so setting the same text twice adds no duplicate.
            // takeLast keeps the newest entries: with 100 stored, the 101st drops the oldest.
            history = ArrayList((history + text).takeLast(UNDO_LIMIT))
        }
        text = value
        historyIndex = -1
    }

    // The dialog needs a non-null move to hand to onMove, so it stays hidden while move is null
    // even if confirmOpen is set.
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
            Text(
                when {
                    // Category is checked first so the later branches can read category.label, and
                    // a strike outranks the unscorable case.
                    category == null -> "Noch kein Feld gew\u00e4hlt"
                    strike -> "Zum Streichen: ${category.label}"
                    roll != null && award == null -> "Nicht wertbar: ${category.label}"
                    selectedCategory == null -> "Vorschlag: ${category.label}"
                    else -> "Auswahl: ${category.label}"
                },
                style = MaterialTheme.typography.labelLarge,
            )
            // The button stays disabled without an award, even for a strike, and while busy or
            // after an error.
            Button(
                onClick = {
                    // Streichen oder ein laufender Zug verlangen eine Bestätigung.
                    if (!strike && turn == null) {
                        // Without a strike or a running turn the move is applied at once; a null
                        // move makes the click do nothing.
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
