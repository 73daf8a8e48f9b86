package com.music.teezerprime.ui.viewmodel

import com.music.teezerprime.data.local.OfflineAlbum
import com.music.teezerprime.data.local.OfflineTrack
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track

/**
 * isLoading starts false: the offline lists fill from Room without loadLibrary, and only
 * loadLibrary shows loading.
 */
data class LibraryUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val albums: List<Album> = emptyList(),
    val playlists: List<Playlist> = emptyList(),
    val artists: List<Artist> = emptyList(),
    val favoriteTracks: List<Track> = emptyList(),
    val offlineTracks: List<OfflineTrack> = emptyList(),
    val offlineAlbums: List<OfflineAlbum> = emptyList()
)
