/*
 * Holds four fixed composable lambdas, each rendering one German text label, kept as singleton
 * values so every use shares one instance.
 */
package de.teldafen.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsLists {
  /**
   * The RowScope receiver makes these callable only inside a row-scoped content slot, although the
   * body never uses it.
   */
  val newGameLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Neues Spiel")
  }

  val deleteGameLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Partie löschen")
  }

  val loadMoreLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Weitere Partien laden")
  }

  val openHistoryLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Spielhistorie öffnen")
  }
}
