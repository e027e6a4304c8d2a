/*
 * Starts the Compose UI edge to edge and hands navigation a ShellModel built from the
 * application's shared container.
 */
package de.teldafen.app.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.viewmodel.compose.viewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // The viewModel factory keeps one ShellModel across configuration changes instead of
            // rebuilding it.
            val model: ShellModel = viewModel {
                ShellModel((application as TeldafenApp).container)
            }
            AppNavigation(model)
        }
    }
}
