package de.teldafen.app.ui.game

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.teldafen.app.domain.model.Award
import de.teldafen.app.domain.model.Game
import de.teldafen.app.domain.scoring.totals

/**
 * Lists the edited turn and every later turn whose award changed, then the bonus and grand total
 * of the player who made the edited turn. after.turns must hold at least as many turns as
 * before.turns.
 */
private fun changeSummary(before: Game, after: Game, fromIndex: Int): String {
    val lines = buildString {
        before.turns.indices.filter { it >= fromIndex }.forEach { index ->
            val old = before.turns[index]
            val new = after.turns[index]
            // The edited turn always appears, even when its award is unchanged, because its
            // category may have changed.
            if (index == fromIndex || old.award != new.award) {
                append("Zug ${index + 1}: ${old.move.category.label} ${awardText(old.award)} → ")
                append("${new.move.category.label} ${awardText(new.award)}\n")
            }
        }
    }
    val playerId = before.turns[fromIndex].move.playerId
    // first throws if that player is missing from before.players.
    val player = before.players.first { it.id == playerId }
    val oldTotals = before.turnsOf(player).totals()
    val newTotals = after.turnsOf(player).totals()
    return lines + "Oberer Bonus: ${oldTotals.bonus} → ${newTotals.bonus}. " +
        "Gesamt: ${oldTotals.grandTotal} → ${newTotals.grandTotal}."
}

private fun awardText(award: Award): String = "${award.base} + ${award.extra} Zusatz"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditorContainer(
    paneWidth: Dp?,
    busy: Boolean,
    dismiss: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Without a pane width the editor opens as a full-height bottom sheet; with one it becomes a
    // fixed-width side pane.
    if (paneWidth == null) {
        ModalBottomSheet(
            onDismissRequest = { if (!busy) dismiss() },
            modifier = Modifier.testTag("turnSheet"),
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            content = { content() },
        )
    } else {
        // Back is always consumed here, so while busy it does nothing rather than leaving the
        // screen.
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
