/*
 * Toggles a track's favorite flag in the repository and copies the outcome into a UI state.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState
import com.music.teezerprime.data.repository.MusicRepository

internal class TrackFavoriteSwitch(private val repository: MusicRepository, private val userId: Long, private val trackId: Long, private val state: MutableState<Boolean>) {
    suspend fun toggle() {
        val result = repository.toggleTrackFavorite(userId, trackId)
        // A failure leaves the state unchanged; on success, a result of 1 means favorited and any
        // other value means not.
        if (result.isSuccess) {
            val isFav = result.getOrThrow()
            state.value = isFav == 1
        }
    }
}
