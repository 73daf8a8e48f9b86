/*
 * Stores one SearchResults value as Gson JSON under a single key of the shared DataStore and reads
 * it back as a Flow. Each save replaces the previous results, so only the last search is kept.
 */
package com.music.teezerprime.utils

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import com.music.teezerprime.data.model.SearchResults
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Keeps the last search results, like HomeCacheManager keeps the home data.
 */
class SearchCacheManager(private val context: Context) {
    private val gson = Gson()
    private val SEARCH_RESULTS_KEY = stringPreferencesKey("cached_search_results")

    suspend fun saveSearchResults(results: SearchResults) {
        val json = gson.toJson(results)
        context.dataStore.edit { preferences ->
            preferences[SEARCH_RESULTS_KEY] = json
        }
    }

    /**
     * Emits null both when nothing was saved and when the stored JSON does not parse, so callers
     * cannot tell the two apart. It maps every snapshot of the shared store, not only changes to
     * this key.
     */
    fun getCachedResults(): Flow<SearchResults?> {
        return context.dataStore.data.map { preferences ->
            val json = preferences[SEARCH_RESULTS_KEY]
            if (json != null) {
                try {
                    gson.fromJson(json, SearchResults::class.java)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }
    }
}
