/*
 * Holds one album as Gson reads it from JSON, with its cover images, release details, contributing
 * artists and a nested track list.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * isFavorite is read from either the is_favorite or the is_fav key.
 */
data class AlbumPage(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("cover_xl") val coverXl: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("label") val label: String?,
    @SerializedName("contributors") val contributors: List<ArtistAlbumPage>?,
    @SerializedName("tracks") val tracks: AlbumPageTracksData?,
    @SerializedName("is_favorite", alternate = ["is_fav"]) val isFavorite: Boolean? = false
)
