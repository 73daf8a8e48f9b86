package com.music.teezerprime.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The one DataStore of the app: auth, home cache, search cache and settings all live in it. A
 * second delegate on the same file would fail at run time, so everything uses this one.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
