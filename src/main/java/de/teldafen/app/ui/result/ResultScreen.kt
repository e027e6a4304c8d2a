/*
 * Shows the final standings of a finished game, with undo and delete actions. The ranking is
 * computed once per game. Leaders are the rows at the top of that table that have rank 1; they
 * fill the headline panel, and every row gets its own panel below it. The menu items only set the
 * saveable action string, and the matching Confirm dialog at the end hands the repository call to
 * the ActionModel.
 */
package de.teldafen.app.ui.result

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import de.teldafen.app.app.ActionModel
import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.scoring.ranking
import de.teldafen.app.ui.components.Confirm
import de.teldafen.app.ui.components.Frame
import de.teldafen.app.ui.components.Note
import de.teldafen.app.ui.components.Page
import de.teldafen.app.ui.components.Panel
import de.teldafen.app.ui.components.Problem
import de.teldafen.app.ui.home.localTime

@Composable
fun ResultScreen(
    game: Game,
    model: ActionModel,
    repo: GameRepository,
    back: () -> Unit,
    go: (String) -> Unit,
    home: () -> Unit,
) {
    // Keyed on game, so the ranking is computed again only when a different Game is passed in, not
    // on every recomposition.
    val table = remember(game) { game.ranking() }
    // takeWhile stops at the first row whose rank is not 1, so it relies on the table listing
    // rank-1 rows first; ranks 1,1,3 give two leaders.
    val leaders = table.takeWhile { it.rank == 1 }
    // Holds "undo", "delete" or null (no dialog); being saveable, an open dialog survives
    // recreation such as rotation.
    var action by rememberSaveable { mutableStateOf<String?>(null) }

    Frame(
        "Spiel beendet",
        back,
        go,
        {
            DropdownMenuItem(
                text = { Text("Letzten Zug rückgängig") },
                onClick = {
                    it()
                    action = "undo"
                },
            )
            DropdownMenuItem(
                text = { Text("Ergebnis löschen") },
                onClick = {
                    it()
                    action = "delete"
                },
            )
            HorizontalDivider()
        },
    ) {
        Page(
            it,
            {
                item {
                    Panel {
                        Note(
                            when {
                                // Two or more rank-1 rows mean a shared win; their names are
                                // joined with " & ".
                                leaders.size > 1 -> "GEMEINSAMER SIEG"
                                else -> "GEWONNEN"
                            },
                        )
                        Text(leaders.joinToString(" & ") { row -> row.player.name }, style = MaterialTheme.typography.headlineMedium)
                        // Shows the grand total of the first leader only.
                        Text(
                            "${leaders.first().totals.grandTotal} Punkte",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        // requireNotNull throws if completedAt is null, so this screen must only
                        // receive completed games.
                        Note("${localTime(requireNotNull(game.completedAt))} · ${game.rules.label} · Runde 13/13")
                    }
                }
            },
        ) {
            item {
                Note("ENDSTAND")
            }

            // Each item is keyed by player id, so ids must be unique within the table for items to
            // keep their identity.
            items(table.size, key = { index -> table[index].player.id }) { index ->
                val row = table[index]

                Panel {
                    Text(
                        "${row.rank}. ${row.player.name} · ${row.totals.grandTotal} Punkte",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Note(
                        "Oben ${row.totals.upperSubtotal} · Bonus ${row.totals.bonus} · " +
                            "Unten ${row.totals.lowerSubtotal} · Zusatz ${row.totals.extraTotal}",
                    )
                }
            }

            item {
                Button(
                    { go("block/${game.id}") },
                    Modifier.fillMaxWidth(),
                ) { Text("Ergebnis prüfen") }

                OutlinedButton(
                    { go("rematch/${game.id}") },
                    Modifier.fillMaxWidth(),
                ) { Text("Rematch mit anderer Reihenfolge") }

                TextButton(home, Modifier.fillMaxWidth()) { Text("Zur Startseite") }

                // Any error message held by the shared ActionModel is shown below the buttons.
                model.error?.let { Problem(it) }
            }
        }
    }

    if (action == "undo") {
        Confirm(
            "Letzten Zug rückgängig machen?",
            "Dieselbe Partie wird wieder geöffnet und erscheint unter den laufenden Partien.",
            "Rückgängig",
            { action = null },
            {
                // The action is cleared before submitting so the dialog closes at once, whatever
                // the outcome of the undo.
                action = null
                model.submit({ repo.undo(game) })
            },
        )
    }

    if (action == "delete") {
        Confirm(
            "Ergebnis löschen?",
            "Dieser Punkteblock und alle zugehörigen Würfe werden dauerhaft gelöscht.",
            "Partie löschen",
            { action = null },
            {
                action = null
                // The trailing lambda passed to submit navigates home; it is handed over together
                // with the delete call.
                model.submit({ repo.delete(game.id) }) { home() }
            },
        )
    }
}
