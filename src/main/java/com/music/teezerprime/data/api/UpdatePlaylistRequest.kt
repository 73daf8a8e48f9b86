/*
 * Request body for editing a playlist: id, name, description, track list and user id, where only
 * image_url may be null.
 */
package com.music.teezerprime.data.api

data class UpdatePlaylistRequest(
    val playlist_id:   Long,
    val playlist_name: String,
    val description:   String,
    val image_url:     String?,
    val tracks:        List<TrackIdItem>,
    val user_id:       Long
)
