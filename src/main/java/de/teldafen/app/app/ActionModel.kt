package de.teldafen.app.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * Shared busy/error mechanics for write actions. Work launched through
 * [submit] cannot run twice at once, and failures become observable state
 * instead of coroutine crashes.
 */
open class ActionModel : ViewModel() {
    var busy by mutableStateOf(false)
        private set

    var error by mutableStateOf<String?>(null)
        protected set

    fun clearError() {
        error = null
    }

    /**
     * Runs [work] unless an action is already in flight. Cancellation is
     * propagated; any other exception becomes a user-facing message.
     */
    fun <T> submit(work: suspend () -> T, done: (T) -> Unit = {}) {
        if (busy) return
        // Set before launching, so a second submit made before the coroutine starts is already
        // turned away.
        busy = true
        clearError()
        viewModelScope.launch {
            try {
                // Exceptions thrown by done also end up in error.
                done(work())
            } catch (e: CancellationException) {
                // Rethrown so a cleared ViewModel is not reported as a failure.
                throw e
            } catch (e: Exception) {
                error = friendlyError(e)
            } finally {
                busy = false
            }
        }
    }
}
