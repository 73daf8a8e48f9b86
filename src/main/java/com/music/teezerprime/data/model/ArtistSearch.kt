/*
 * Describes one artist search result, with name, medium picture and favourite flag read from
 * snake_case JSON keys.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class ArtistSearch(
    @SerializedName("id")
    val id: Long,

    @SerializedName(value = "name")
    val name: String? = null,

    @SerializedName(value = "picture_medium")
    val pictureMedium: String? = null,

    @SerializedName(value = "is_fav_artist")
    val isFavArtist: Boolean? = false
)
