/*
 * Describes a playlist found by search, which Gson decodes from snake_case JSON keys into a record
 * whose fields, apart from the id, may be absent.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only playlistId has no default, so Kotlin callers must pass it, while every other field falls
 * back to null, or to false for isFavPlaylist; both ids are Long.
 */
data class PlaylistSearch(
    @SerializedName("playlist_id")
    val playlistId: Long,

    @SerializedName("playlist_name")
    val playlistName: String? = null,

    @SerializedName("playlist_desc")
    val playlistDesc: String? = null,

    @SerializedName("playlist_type")
    val playlistType: String? = null,

    @SerializedName("playlist_cover")
    val playlistCover: String? = null,

    @SerializedName("playlist_cover_essential")
    val playlistCoverEssential: String? = null,

    @SerializedName("image_banner")
    val imageBanner: String? = null,

    @SerializedName("playlist_cover_radio")
    val playlistCoverRadio: String? = null,

    @SerializedName("user_playlist_name")
    val userPlaylistName: String? = null,

    @SerializedName("user_playlist_profil")
    val userPlaylistProfil: String? = null,

    @SerializedName("user_id")
    val userId: Long? = null,

    @SerializedName("is_fav_playlist")
    val isFavPlaylist: Boolean? = false
)
