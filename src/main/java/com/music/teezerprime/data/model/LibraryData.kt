package com.music.teezerprime.data.model

/**
 * Library data containing albums, playlists, and artists
 */
data class LibraryData(
    val albums: List<Album>,
    val playlists: List<Playlist>,
    val artists: List<Artist>
)
