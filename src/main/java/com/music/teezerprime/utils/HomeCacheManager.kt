/*
 * Caches one HomeData snapshot as a Gson JSON string under a single key in the context's dataStore
 * preferences. saveHomeData overwrites that entry, clearCache removes it, and getHomeData decodes
 * it again each time the preferences emit.
 */
package com.music.teezerprime.utils

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.music.teezerprime.data.model.HomeData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class HomeCacheManager(private val context: Context) {
    private val gson = Gson()
    private val HOME_DATA_KEY = stringPreferencesKey("cached_home_data")

    suspend fun saveHomeData(homeData: HomeData) {
        val json = gson.toJson(homeData)
        context.dataStore.edit { preferences ->
            preferences[HOME_DATA_KEY] = json
        }
    }

    /**
     * Emits null both when nothing is stored and when the stored JSON fails to parse, so a corrupt
     * entry reads as an empty cache instead of failing the flow.
     */
    fun getHomeData(): Flow<HomeData?> {
        return context.dataStore.data.map { preferences ->
            val json = preferences[HOME_DATA_KEY]
            if (json != null) {
                try {
                    gson.fromJson(json, HomeData::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }

    suspend fun clearCache() {
        context.dataStore.edit { it.remove(HOME_DATA_KEY) }
    }
}
