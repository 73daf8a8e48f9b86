/*
 * Immutable state for an album screen; its defaults describe a screen still loading, with no
 * album, tracks, error, downloads or favorite flag.
 */
package com.music.teezerprime.ui.viewmodel

import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.TrackAlbumPage

data class AlbumUiState(
    val isLoading: Boolean = true,
    val album: AlbumPage? = null,
    val tracks: List<TrackAlbumPage> = emptyList(),
    val error: String? = null,
    val downloadedTrackIds: Set<Long> = emptySet(),
    val isDownloadingAlbum: Boolean = false,
    val isFavorite: Boolean = false
)
