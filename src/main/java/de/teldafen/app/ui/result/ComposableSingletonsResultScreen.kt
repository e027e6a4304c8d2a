/*
 * Holds six fixed composable lambdas for result-screen labels, each typed to the scope its slot
 * expects: none, LazyItemScope or RowScope.
 */
package de.teldafen.app.ui.result

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import de.teldafen.app.ui.components.Heading

internal object ComposableSingletonsResultScreen {
  /**
   * Having no receiver, these two fit slots taking a plain composable lambda, unlike the
   * row-scoped labels below.
   */
  val undoMenuLabel: @Composable () -> Unit = @Composable {
    Text(text = "Letzten Zug rückgängig")
  }

  val deleteMenuLabel: @Composable () -> Unit = @Composable {
    Text(text = "Partie löschen")
  }

  /**
   * The LazyItemScope receiver lets this serve as item content in a lazy list; it passes its text
   * to Heading.
   */
  val rankingHeading: @Composable LazyItemScope.() -> Unit = @Composable {
    Heading("Rangliste")
  }

  val viewBlockLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Punkteblock ansehen")
  }

  val rematchLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Revanche")
  }

  val homeLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Zur Startseite")
  }
}
