/*
 * Album as listed for an artist, mapped by Gson from snake_case keys.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so Gson skips the constructor: missing keys leave albumId 0
 * and other fields null, defaults included.
 */
data class ArtistAlbum(
    @SerializedName(value = "album_id") val albumId: Long,
    @SerializedName(value = "album_title") val albumTitle: String?,
    @SerializedName(value = "cover_album") val coverAlbum: String?,
    @SerializedName(value = "release_date") val releaseDate: String?,
    @SerializedName(value = "explicit_lyrics") val explicitLyrics: Int?,
    @SerializedName(value = "is_fav") val isFavorite: Boolean?,
    @SerializedName(value = "artist_list") val artists: List<Artist>?,
    @SerializedName(value = "artist_album") val artistAlbumNames: String? = null,
    @SerializedName(value = "artiste_profil") val artistProfile: String? = null
)
