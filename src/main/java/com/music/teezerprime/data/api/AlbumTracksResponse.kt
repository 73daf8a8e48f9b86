/*
 * Bundles an album with its artists and tracks; each part may be null.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Track

data class AlbumTracksResponse(
    val album: Album?,
    val artists: List<Artist>?,
    val tracks: List<Track>?
)
