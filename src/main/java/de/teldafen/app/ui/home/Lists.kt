/*
 * Shows a list of games as panels, either running games or finished ones depending on `history`,
 * with a start panel on top for running games only. Each panel opens a route built from the game
 * id. For finished games a delete button stores the id in `pending`, which raises a confirmation
 * dialog before the `delete` callback runs. `localTime` formats the finish time shown on finished
 * games.
 */
package de.teldafen.app.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp

import de.teldafen.app.R
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.scoring.ranking
import de.teldafen.app.ui.components.Confirm
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note
import de.teldafen.app.ui.components.Page
import de.teldafen.app.ui.components.Panel
import de.teldafen.app.ui.components.Problem

import java.text.DateFormat
import java.util.Date

/**
 * Formats epoch milliseconds as a medium date with a short time in the default locale.
 */
fun localTime(time: Long): String =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(Date(time))

@Composable
fun GameList(
    modifier: Modifier,
    games: List<Game>,
    history: Boolean,
    more: (() -> Unit)?,
    navigate: (String) -> Unit,
    delete: ((String) -> Unit)? = null,
    error: String? = null,
) {
    // Id of the game whose deletion awaits confirmation
    var pending by rememberSaveable { mutableStateOf<String?>(null) }
    // The dialog shows only while `pending` matches a game still in `games` and a `delete`
    // callback exists; otherwise nothing is drawn and `pending` stays set.
    pending?.let { id -> games.firstOrNull { it.id == id }?.let { stored -> delete?.let { confirmDelete ->
        val names = stored.players.joinToString { it.name }
        // Both cancel and confirm clear `pending`, so the dialog closes before the deletion
        // callback runs.
        Confirm("Partie löschen?", "Der Punkteblock von $names und alle Würfe werden dauerhaft gelöscht.", "Partie löschen", { pending = null }) { pending = null; confirmDelete(id) }
    } } }
    // The history view passes no header; the running view adds an intro panel whose button
    // navigates to "setup".
    Page(modifier, if (history) null else {
        {
            item { Panel { Note("DIGITALER PUNKTEBLOCK"); Text("Eine Runde am Tisch.", style = MaterialTheme.typography.headlineMedium); Note("Ihr würfelt. ${stringResource(R.string.app_name)} zählt mit."); Button({ navigate("setup") }, Modifier.fillMaxWidth().heightIn(min = 48.dp)) { Text("Neue Partie") } } }
        }
    }, {
        item { Heading(if (history) "Abgeschlossene Partien" else "Laufende Partien") }
        error?.let { item { Problem(it) } }
        if (games.isEmpty()) item { Note(if (history) "Hier erscheinen eure Ergebnisse nach dem letzten Feld." else "Noch keine laufende Partie.") }
        // Keying by game id keeps each panel tied to its game when the list changes.
        items(games, key = { it.id }) { stored ->
            Panel {
                Text(stored.players.joinToString(" · ") { it.name }, style = MaterialTheme.typography.titleMedium)
                if (history) {
                    // Winners are the leading entries with rank 1, so ranks 1, 1, 3 give two
                    // winners and the "Gleichstand" label; the points shown come from the first
                    // winner.
                    val ranking = stored.ranking(); val winners = ranking.takeWhile { it.rank == 1 }
                    Note("${localTime(stored.completedAt!!)} · ${stored.players.size} Personen")
                    Text("${if (winners.size > 1) "Gleichstand" else "Gewonnen"}: ${winners.joinToString { it.player.name }} · ${winners.first().totals.grandTotal} Punkte")
                } else Note("Runde ${stored.round}/13 · ${stored.turns.size}/${stored.players.size * 13} Felder")
                // Opens "result/<id>" for finished games and "game/<id>" for running ones.
                OutlinedButton({ navigate("${if (history) "result" else "game"}/${stored.id}") }) { Text(if (history) "Ergebnis ansehen" else "Fortsetzen") }
                if (history && delete != null) TextButton({ pending = stored.id }) { Text("Partie löschen") }
            }
        }
        // The load-more button appears only when a `more` callback is passed.
        more?.let { load -> item { TextButton(load) { Text("Weitere laden") } } }
        if (!history) item { TextButton({ navigate("history") }) { Text("Abgeschlossene Partien") } }
    })
}
