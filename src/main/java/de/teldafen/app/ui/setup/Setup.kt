package de.teldafen.app.ui.setup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.teldafen.app.ui.components.Heading
import de.teldafen.app.ui.components.Note

/**
 * Kept as top-level values so every call passes the same lambda instance instead of allocating a
 * new one on each composition.
 */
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
