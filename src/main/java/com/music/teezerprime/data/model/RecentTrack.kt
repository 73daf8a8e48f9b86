/*
 * Describes one entry of the recently played list as Gson reads it from JSON; track, album,
 * playlist and artist fields sit side by side, and every one is nullable, so an object that
 * carries only some of these keys still maps without error.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor, which
 * Gson can use so that absent keys stay null. The artist list is read from "artist" or, failing
 * that key, from "contributors".
 */
data class RecentTrack(
    @SerializedName("track_id")
    val trackId: Long? = null,

    @SerializedName("track_title")
    val trackTitle: String? = null,

    @SerializedName("track_cover")
    val trackCover: String? = null,

    @SerializedName(value = "artist", alternate = ["contributors"])
    val artist : List<Artist>? = null,

    @SerializedName("album_id")
    val albumId: Long? = null,

    @SerializedName("album_title")
    val albumTitle: String? = null,

    @SerializedName("cover_album")
    val coverAlbum: String? = null,

    @SerializedName("playlist_id")
    val playlistId : Long? = null,

    @SerializedName("playlist_name")
    val playlistName: String? = null,

    @SerializedName("playlist_desc")
    val playlistDesc : String? = null,

    @SerializedName("user_playlist_name")
    val userPlaylistName: String? = null,

    @SerializedName("playlist_cover")
    val playlistCover: String? = null,

    @SerializedName("playlist_cover_essential")
    val playlistCoverEssential: String? = null,

    @SerializedName("artist_id")
    val artistId: Long? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("picture_xl")
    val pictureXl: String? = null,

    @SerializedName("artiste_profile")
    val artisteProfile: String? = null
)
