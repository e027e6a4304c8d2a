package de.teldafen.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These lambdas capture nothing, so one shared instance per label serves all call sites and stays
 * equal across recompositions.
 */
internal object ComposableSingletonsListsKt {
  val `lambda-1`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Neues Spiel")
  }

  val `lambda-2`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Partie löschen")
  }

  val `lambda-3`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Weitere Partien laden")
  }

  val `lambda-4`: @Composable RowScope.() -> Unit = @Composable {
    Text(text = "Spielhistorie öffnen")
  }
}
