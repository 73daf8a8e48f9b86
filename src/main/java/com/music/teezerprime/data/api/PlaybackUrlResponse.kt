/*
 * Reply of both playback-URL calls; track_url and message may be null.
 */
package com.music.teezerprime.data.api

data class PlaybackUrlResponse(
    val success: Boolean,
    val message: String?,
    val track_url: String?
)
