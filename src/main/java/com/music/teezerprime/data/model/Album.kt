/*
 * Maps album JSON of differing shapes onto one Gson model; each property takes its listed
 * alternate keys, and if several of them appear, the value read last wins.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class Album(
    @SerializedName(value = "id", alternate = ["album_id"]) val albumId: Long = 0L,
    @SerializedName(value = "title", alternate = ["name", "album_title"]) val albumTitle: String? = null,
    @SerializedName(
        value = "cover",
        alternate = ["image", "cover_medium", "cover_big", "cover_album"]
    ) val coverAlbum: String? = null,
    @SerializedName(
        value = "contributors",
        alternate = ["artist", "artists"]
    ) val artist: List<Artist>? = null,
    @SerializedName(value = "is_favorite", alternate = ["is_fav"]) val isFavorite: Boolean? = false,
    val cover_xl: String? = null,
    val label: String? = null,
    @SerializedName(value = "release_date") val releaseDate: String? = null
) {
    // Propriétés de compatibilité
    val name: String? get() = albumTitle
    /**
     * These getter aliases have no backing field, so Gson ignores them and they stay out of equals
     * and copy.
     */
    val image: String? get() = coverAlbum
}
