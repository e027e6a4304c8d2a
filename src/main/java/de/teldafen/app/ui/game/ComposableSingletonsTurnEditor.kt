package de.teldafen.app.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Fixed German labels; every val holds one shared lambda instance, reused across all turn editor
 * recompositions.
 */
internal object ComposableSingletonsTurnEditor {
  val `lambda$-30448658`: @Composable RowScope.() -> Unit = {
      Text(
          "Vorschlag übernehmen",
      )
  }

  val `lambda$-873674547`: @Composable RowScope.() -> Unit = { Text("Schließen") }

  val `lambda$1424285537`: @Composable RowScope.() -> Unit = { Text("Auswahl zurück") }

  val `lambda$-1962252392`: @Composable RowScope.() -> Unit = { Text("Leeren") }

  /**
   * RowScope receiver suits row content slots; the plain () -> Unit lambdas cannot fill them.
   */
  val `lambda$-300096377`: @Composable RowScope.() -> Unit = {
      Text(
          "Ab diesem Zug zurücksetzen",
      )
  }

  val `lambda$843662781`: @Composable RowScope.() -> Unit = {
      Text(
          "Verwerfen und schließen",
      )
  }
}
