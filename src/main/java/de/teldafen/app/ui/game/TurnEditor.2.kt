package de.teldafen.app.ui.game

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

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
    // When the target is out of range and no slot holds '0', position is -1, so no slot is
    // highlighted as selected.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each character of slots is one die; '0' marks an empty slot and any other character is
        // shown as it stands.
        slots.forEachIndexed { index, value ->
            val selectIndex: () -> Unit = remember(select, index) { { select(index) } }
            // Keyed on position as well, so the selected state announced to accessibility services
            // follows the highlight.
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
        // Example: 48dp × 6 + 4dp × 5 = 308dp; any narrower width gives two rows of three faces.
        val columns = if (maxWidth >= minimumFaceRowWidth) 6 else 3
        Column(verticalArrangement = Arrangement.spacedBy(gap), horizontalAlignment = Alignment.Start) {
            (1..6).chunked(columns).forEach { faces ->
                Row(horizontalArrangement = Arrangement.spacedBy(gap)) {
                    faces.forEach { value ->
                        val selectFace: () -> Unit = remember(face, value) { { face(value) } }
                        val describeFace: SemanticsPropertyReceiver.() -> Unit = remember(value) {
                            { contentDescription = "Augenzahl $value" }
                        }
                        // Faces accept clicks only while target is non-negative or some slot is
                        // still '0'.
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
