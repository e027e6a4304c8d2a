/*
 * Holds the board screen's fixed German labels for menu entries and buttons as shared composable
 * lambdas, so call sites can reuse one instance per label.
 */
package de.teldafen.app.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsBoardScreen {
  val recordMenuLabel: @Composable () -> Unit = { Text("Wurf eintragen") }

  val undoMenuLabel: @Composable () -> Unit = { Text("Letzten Zug rückgängig") }

  val deleteMenuLabel: @Composable () -> Unit = { Text("Partie löschen") }

  /**
   * The RowScope receiver lets these serve as button content; the menu labels above take no
   * receiver.
   */
  val recordButtonLabel: @Composable RowScope.() -> Unit = { Text("Wurf eintragen") }

  val correctButtonLabel: @Composable RowScope.() -> Unit = { Text("Zug korrigieren") }

  val closeButtonLabel: @Composable RowScope.() -> Unit = { Text("Schließen") }
}
