/*
 * Pairs an artist id with the requesting user's id in one request.
 */
package com.music.teezerprime.data.api

data class ArtistDetailsRequest(
    val artist_id: Long,
    val user_id: Long
)
