package de.teldafen.app.data.settings

import android.content.Context

import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.PreferencesFactory

/**
 * A corrupt file is replaced with empty preferences, so reads yield defaults rather than erroring.
 */
internal val Context.settingsStore by preferencesDataStore(
    name = "settings",
    corruptionHandler = ReplaceFileCorruptionHandler { PreferencesFactory.createEmpty() },
)
