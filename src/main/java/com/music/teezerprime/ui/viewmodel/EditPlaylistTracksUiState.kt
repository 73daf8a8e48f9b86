/*
 * Holds the playlist track editor's state: loading flag, tracks, and an optional error message.
 */
package com.music.teezerprime.ui.viewmodel

import com.music.teezerprime.data.model.Track

data class EditPlaylistTracksUiState(
    val isLoading: Boolean = true,
    val tracks: List<Track> = emptyList(),
    val error: String? = null
)
