/*
 * Body for MusicApi.followArtist, pairing the user's id with the artist's id.
 */
package com.music.teezerprime.data.api

data class FollowArtistRequest(
    val user_id: Long,
    val artist_id: Long
)
