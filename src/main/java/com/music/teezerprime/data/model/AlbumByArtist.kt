/*
 * Gson model of an album entry that maps snake_case JSON keys, including five cover variants, to
 * camelCase properties.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Without a no-argument constructor, Gson skips the constructor, so absent keys leave fields null,
 * even non-null title or cover, and ignore the defaults.
 */
data class AlbumByArtist(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,
    @SerializedName("link") val link: String? = null,
    @SerializedName("cover") val cover: String,
    @SerializedName("cover_small") val coverSmall: String,
    @SerializedName("cover_medium") val coverMedium: String,
    @SerializedName("cover_big") val coverBig: String,
    @SerializedName("cover_xl") val coverXl: String,
    @SerializedName("md5_image") val md5Image: String,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("tracklist") val tracklist: String,
    @SerializedName("explicit_lyrics") val explicitLyrics: Boolean? = false
)
