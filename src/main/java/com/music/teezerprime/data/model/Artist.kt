/*
 * Artist as Gson reads it from several payload shapes, where fields accept alternate key names.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep these defaults because every parameter has one, which gives Gson a no-argument
 * constructor.
 */
data class Artist(
    @SerializedName(value = "id", alternate = ["artist_id"]) val id: Long = 0,
    @SerializedName(value = "name", alternate = ["artist_name"]) val name: String? = null,
    @SerializedName(value = "picture_medium", alternate = ["picture", "artiste_profile"]) val picture_medium: String? = null,
    @SerializedName(value = "picture_small") val picture_small: String? = null,
    @SerializedName(value = "picture_xl") val pictureXl: String? = null,
    @SerializedName(value = "picture_big") val picture_big: String? = null,
    @SerializedName(value = "is_followed") val isFollowed: Boolean? = null
) {
    /**
     * Alias of picture_medium, which also holds a value sent as "picture" or "artiste_profile".
     */
    val artisteProfile: String? get() = picture_medium
}
