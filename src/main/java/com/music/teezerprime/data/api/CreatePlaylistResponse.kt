/*
 * A Boolean success plus a separate integer success_playlist flag; playlist_id is nullable.
 */
package com.music.teezerprime.data.api

data class CreatePlaylistResponse(
    val success: Boolean,
    val success_playlist: Int,
    val message: String?,
    val playlist_id: Long?
)
