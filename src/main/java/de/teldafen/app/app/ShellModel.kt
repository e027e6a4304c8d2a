package de.teldafen.app.app

import androidx.lifecycle.viewModelScope
import de.teldafen.app.data.settings.Settings
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import java.io.IOException

/** The shell's state holder: exposes the settings stream and carries the preference write wrapper. */
class ShellModel(val container: AppContainer) : ActionModel() {
    /** The persisted preferences, shared eagerly; `null` until the first value arrives. */
    val settings: StateFlow<Settings?> =
        container.settings.settings.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Runs a preference write ([write] calls one of the settings setters). An [IOException] is
     * reported through [error] instead of crashing.
     */
    fun preference(write: suspend () -> Unit) {
        // Each call starts its own coroutine and returns at once; only IOException is turned into
        // an error.
        viewModelScope.launch {
            try {
                // Cleared first, so an error from an earlier write does not outlive a later
                // success.
                clearError()
                write()
            } catch (e: IOException) {
                error = friendlyError(e)
            }
        }
    }
}
