/*
 * Pairs a user id with a track id for a favorite toggle.
 */
package com.music.teezerprime.data.api

data class ToggleTrackFavoriteRequest(
    val user_id: Long,
    val track_id: Long
)
