/*
 * Keeps playback and premium settings in the Preferences DataStore reached through
 * context.dataStore. Each value is a Flow that emits again whenever the stored preferences change,
 * and each setter is a suspending edit. Reads fall back to a default for keys never written, so
 * collectors get a value before any setter runs.
 */
package com.music.teezerprime.utils

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsManager(private val context: Context) {

    /**
     * Values are stored under these key names, so renaming a key leaves values saved under the old
     * name unread.
     */
    companion object {
        val AUTO_PLAY = booleanPreferencesKey("auto_play")
        val CROSSFADE = booleanPreferencesKey("crossfade")
        val DATA_SAVER = booleanPreferencesKey("data_saver")
        val STREAMING_QUALITY = stringPreferencesKey("streaming_quality")
        val DOWNLOAD_QUALITY = stringPreferencesKey("download_quality")
        val IS_PREMIUM = androidx.datastore.preferences.core.booleanPreferencesKey("is_premium")
        val PREMIUM_EXPIRY = androidx.datastore.preferences.core.stringPreferencesKey("premium_expiry")
    }

    val autoPlay: Flow<Boolean> = context.dataStore.data
        .map { preferences -> preferences[AUTO_PLAY] ?: true }

    val dataSaver: Flow<Boolean> = context.dataStore.data
        .map { preferences -> preferences[DATA_SAVER] ?: false }

    /**
     * Any string passed to setStreamingQuality comes back unchanged; "Normal" appears only when
     * nothing is stored.
     */
    val streamingQuality: Flow<String> = context.dataStore.data
        .map { preferences -> preferences[STREAMING_QUALITY] ?: "Normal" }

    val isPremium: Flow<Boolean> = context.dataStore.data
        .map { it[IS_PREMIUM] ?: false }

    /**
     * Null means no expiry is stored, either never set or removed by setPremiumExpiry(null).
     */
    val premiumExpiry: Flow<String?> = context.dataStore.data
        .map { it[PREMIUM_EXPIRY] }

    suspend fun setAutoPlay(enabled: Boolean) {
        context.dataStore.edit { it[AUTO_PLAY] = enabled }
    }

    suspend fun setStreamingQuality(quality: String) {
        context.dataStore.edit { it[STREAMING_QUALITY] = quality }
    }

    suspend fun setDataSaver(enabled: Boolean) {
        context.dataStore.edit { it[DATA_SAVER] = enabled }
    }

    suspend fun setIsPremium(isPremium: Boolean) {
        context.dataStore.edit { it[IS_PREMIUM] = isPremium }
    }

    suspend fun setPremiumExpiry(expiryIso: String?) {
        context.dataStore.edit {
            if (expiryIso != null) it[PREMIUM_EXPIRY] = expiryIso
            else it.remove(PREMIUM_EXPIRY)
        }
    }
}
