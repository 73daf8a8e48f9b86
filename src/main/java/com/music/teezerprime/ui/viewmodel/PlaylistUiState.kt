/*
 * Holds an immutable snapshot of a playlist screen, which starts out loading, with no playlist,
 * tracks, error or downloaded tracks.
 */
package com.music.teezerprime.ui.viewmodel

import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track

data class PlaylistUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val playlist: Playlist? = null,
    val tracks: List<Track> = emptyList(),
    val downloadedTrackIds: Set<Long> = emptySet(),
    val isDownloadingPlaylist: Boolean = false
)
