/*
 * Builds one Room database and passes it to the game repository, while settings get a separate
 * store built from the context.
 */
package de.teldafen.app.app

import android.content.Context
import androidx.room.Room
import de.teldafen.app.data.local.GameDatabase
import de.teldafen.app.data.repository.GameRepository
import de.teldafen.app.data.settings.SettingsStore

/** App-wide singletons owned by the Application class. */
class AppContainer(context: Context) {
    /**
     * Kept private, so other code reaches the database only through the repository.
     */
    private val db: GameDatabase =
        Room.databaseBuilder(context, GameDatabase::class.java, "scores.db").build()
    val games: GameRepository = GameRepository(db)
    val settings: SettingsStore = SettingsStore(context)
}
