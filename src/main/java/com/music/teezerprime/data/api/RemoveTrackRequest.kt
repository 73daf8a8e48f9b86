/*
 * Names which track to take out of which playlist.
 */
package com.music.teezerprime.data.api

data class RemoveTrackRequest(
    val playlist_id: Long,
    val track_id: Long
)
