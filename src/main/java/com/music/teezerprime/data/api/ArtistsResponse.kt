/*
 * An integer success flag plus an optional list under the key artist.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.Artist

data class ArtistsResponse(
    val success: Int,
    val artist: List<Artist>?
)
