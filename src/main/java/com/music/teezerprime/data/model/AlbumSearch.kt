/*
 * Describes an album search result, with medium and big covers and its artists as Contributor
 * objects.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field except id has a Kotlin default, so code can build one from an id alone.
 */
data class AlbumSearch(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String? = null,
    @SerializedName("cover_medium") val coverMedium: String? = null,
    @SerializedName("cover_big") val coverBig: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("is_fav_album") val isFavAlbum: Boolean? = false,
    @SerializedName("artist") val artist: List<Contributor>? = null
)
