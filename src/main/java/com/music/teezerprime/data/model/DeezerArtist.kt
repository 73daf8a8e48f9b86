/*
 * An artist entry of the list that DeezerSearchResponse wraps; either picture size may be null.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class DeezerArtist(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("picture")
    val picture: String?,
    @SerializedName("picture_medium")
    val pictureMedium: String?
)
