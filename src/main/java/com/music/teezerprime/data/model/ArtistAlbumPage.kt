/*
 * Artist header with id, name and two picture sizes.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * With no no-argument constructor, a missing id reads as 0 and missing strings as null.
 */
data class ArtistAlbumPage(
    @SerializedName(value = "id") val id: Long,
    @SerializedName(value = "name") val name: String?,
    @SerializedName(value = "picture_xl") val pictureXl: String? = null,
    @SerializedName(value = "picture_small") val pictureSmall: String? = null
)
