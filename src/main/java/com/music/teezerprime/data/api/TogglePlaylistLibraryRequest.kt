/*
 * Pairs a user id with a playlist id for a library toggle.
 */
package com.music.teezerprime.data.api

data class TogglePlaylistLibraryRequest(
    val user_id: Long,
    val playlist_id: Long
)
