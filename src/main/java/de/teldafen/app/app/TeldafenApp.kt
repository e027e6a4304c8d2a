package de.teldafen.app.app

import android.app.Application

/**
 * Process anchor for the [AppContainer].
 *
 * The container is created on first ask.
 */
class TeldafenApp : Application() {
    /**
     * lazy is synchronized by default, so only one container is ever created.
     */
    val container: AppContainer by lazy { AppContainer(this) }
}
