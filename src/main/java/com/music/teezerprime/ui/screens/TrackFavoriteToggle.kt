/*
 * Toggles a track's favorite flag through the repository and stores the outcome in a UI state; the
 * class is private to this file.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState
import com.music.teezerprime.data.repository.MusicRepository

private class TrackFavoriteToggle(private val repository: MusicRepository, private val userId: Long, private val trackId: Long, private val state: MutableState<Boolean>) {
    suspend fun toggle() {
        val result = repository.toggleTrackFavorite(userId, trackId)
        // A failed call leaves the state untouched; success sets it true only when the returned
        // value is 1.
        if (result.isSuccess) {
            val isFav = result.getOrThrow()
            state.value = isFav == 1
        }
    }
}
