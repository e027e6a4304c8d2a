/*
 * Keeps the turn editor's button labels as shared composable lambdas with a RowScope receiver,
 * which matches the content slot of Material 3 buttons.
 */
package de.teldafen.app.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsTurnEditor {
  val takeSuggestionLabel: @Composable RowScope.() -> Unit = {
      Text(
          "Vorschlag übernehmen",
      )
  }

  val closeLabel: @Composable RowScope.() -> Unit = { Text("Schließen") }

  val undoSelectionLabel: @Composable RowScope.() -> Unit = { Text("Auswahl zurück") }

  val clearLabel: @Composable RowScope.() -> Unit = { Text("Leeren") }

  /**
   * Like every label here, this one renders a single Text; the wrapping is only source layout.
   */
  val resetFromHereLabel: @Composable RowScope.() -> Unit = {
      Text(
          "Ab diesem Zug zurücksetzen",
      )
  }

  val discardAndCloseLabel: @Composable RowScope.() -> Unit = {
      Text(
          "Verwerfen und schließen",
      )
  }
}
