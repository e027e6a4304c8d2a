package de.teldafen.app.ui.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label lambda is a single shared val, so it is created once rather than on every
 * recomposition.
 */
internal object ComposableSingletonsBoardScreen {
  val `lambda$948099848`: @Composable () -> Unit = { Text("Wurf eintragen") }

  val `lambda$-358893455`: @Composable () -> Unit = { Text("Letzten Zug rückgängig") }

  val `lambda$-1160571901`: @Composable () -> Unit = { Text("Partie löschen") }

  /**
   * RowScope receiver makes this a distinct type from the plain lambda, so the same text needs
   * both.
   */
  val `lambda$-1225912514`: @Composable RowScope.() -> Unit = { Text("Wurf eintragen") }

  val `lambda$1830970391`: @Composable RowScope.() -> Unit = { Text("Zug korrigieren") }

  val `lambda$-1915456683`: @Composable RowScope.() -> Unit = { Text("Schließen") }
}
