/*
 * Reply of getUserPlaylists; success is an Int and the list may be null.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.Playlist

data class PlaylistsResponse(
    val success: Int,
    val playlist: List<Playlist>?
)
