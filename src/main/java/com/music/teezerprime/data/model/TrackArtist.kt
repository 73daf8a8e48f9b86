/*
 * Maps an artist entry read by Gson from JSON; only pictureXl is nullable.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class TrackArtist(
    @SerializedName("artist_id")
    val artistId: Long,

    @SerializedName("artist_name")
    val artistName: String,

    @SerializedName("picture_xl")
    val pictureXl: String? = null
)
