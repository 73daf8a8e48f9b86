/*
 * Reply of getPlaylistDetails: the playlist and its tracks, either possibly null.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track

data class PlaylistDetailsResponse(
    val playlist: Playlist?,
    val tracks: List<Track>?
)
