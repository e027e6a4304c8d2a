/*
 * Holds composable lambdas in one object, so each caller gets the same instances rather than new
 * ones on every recomposition.
 */
package de.teldafen.app.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.teldafen.app.ui.settings.Licenses

/** Stable slot content reused across recompositions. */
internal object NavigationSingletons {
    val retryLabel: @Composable RowScope.() -> Unit = { Text("Erneut versuchen") }
    /**
     * Passes the caller's modifier straight to Licenses.
     */
    val licenses: @Composable (Modifier) -> Unit = { Licenses(it) }
    val backLabel: @Composable RowScope.() -> Unit = { Text("Zurück") }
}
