/*
 * Gson model of an album artist, keeping artist_name and name as separate nullable fields.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class AlbumArtist(
    @SerializedName("artist_id") val artistId: Long,
    @SerializedName("artist_name") val artistName: String? = null,
    @SerializedName("name") val name: String? = null
)
