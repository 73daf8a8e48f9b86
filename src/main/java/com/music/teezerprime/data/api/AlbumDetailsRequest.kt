/*
 * Pairs an album id with the requesting user's id in one request.
 */
package com.music.teezerprime.data.api

data class AlbumDetailsRequest(
    val album_id: Long,
    val user_id: Long
)
