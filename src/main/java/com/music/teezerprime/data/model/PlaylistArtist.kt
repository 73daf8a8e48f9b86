/*
 * Describes one playlist as a JSON record, with Gson binding each field to a snake_case key
 * through SerializedName, so the Kotlin names can differ from the names in the JSON.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-nullable, and the two ids are Int, unlike the Long ids in PlaylistSearch.
 */
data class PlaylistArtist(
    @SerializedName("playlist_id")
    val playlistId: Int,
    @SerializedName("playlist_name")
    val playlistName: String,
    @SerializedName("playlist_desc")
    val playlistDesc: String,
    @SerializedName("playlist_type")
    val playlistType: String,
    @SerializedName("playlist_cover")
    val playlistCover: String,
    @SerializedName("playlist_cover_essential")
    val playlistCoverEssential: String,
    @SerializedName("playlist_cover_radio")
    val playlistCoverRadio: String,
    @SerializedName("image_banner")
    val imageBanner: String,
    @SerializedName("user_playlist_name")
    val userPlaylistName: String,
    @SerializedName("user_playlist_profil")
    val userPlaylistProfil: String,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("is_fav_playlist")
    val isFavPlaylist: Boolean
)
