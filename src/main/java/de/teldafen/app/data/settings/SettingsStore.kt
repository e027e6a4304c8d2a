/*
 * Persists the theme mode, accent, default rule set and recent names in a Preferences DataStore
 * and streams them as Settings. Enums are stored by name and read back by matching names, falling
 * back to each default when a key is missing or unmatched. Each setter edits one key, and the flow
 * then emits a fresh snapshot.
 */
package de.teldafen.app.data.settings

import android.content.Context

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit

import de.teldafen.app.domain.model.RuleSet

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

import java.io.IOException
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore

class SettingsStore(context: Context) {
    private val store = context.applicationContext.settingsStore

    private val mode = stringPreferencesKey("theme")

    private val accent = stringPreferencesKey("accent")

    private val rules = stringPreferencesKey("default_rules")

    private val recent = stringPreferencesKey("recent_names")

    /**
     * An IOException while reading yields an all-default snapshot with readError set, and any
     * other error is rethrown. For example, a stored accent "TEAL" matches no entry, so INDIGO is
     * used.
     */
    val settings: Flow<Settings> =
        store.data
            .map { values ->
                Settings(
                    mode =
                        ThemeMode.entries.firstOrNull { it.name == values[mode] }
                            ?: ThemeMode.SYSTEM,
                    accent =
                        Accent.entries.firstOrNull { it.name == values[accent] }
                            ?: Accent.INDIGO,
                    rules =
                        RuleSet.entries.firstOrNull { it.name == values[rules] }
                            ?: RuleSet.CLASSIC_CURRENT_V1,
                    recent =
                        values[recent]
                            .orEmpty()
                            .split('\n')
                            .filter { it.isNotBlank() },
                )
            }.catch { error ->
                if (error !is IOException) throw error

                emit(Settings(readError = true))
            }

    suspend fun mode(value: ThemeMode) {
        store.edit { it[mode] = value.name }
    }

    suspend fun accent(value: Accent) {
        store.edit { it[accent] = value.name }
    }

    suspend fun rules(value: RuleSet) {
        store.edit { it[rules] = value.name }
    }

    /**
     * Names are joined with newlines. On read, a name that contains a newline comes back as two
     * entries, and blank names are dropped.
     */
    suspend fun remember(names: List<String>) {
        store.edit { it[recent] = names.joinToString("\n") }
    }
}

/**
 * A corrupt file is replaced by empty preferences, so every setting then reads as its default.
 */
internal val Context.settingsStore by preferencesDataStore(
    name = "settings",
    corruptionHandler = ReplaceFileCorruptionHandler { emptyPreferences() },
)
