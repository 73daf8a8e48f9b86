/*
 * Models a reply listing recent playlists, albums and artists, and Gson maps each JSON key to its
 * matching property.
 */
package com.music.teezerprime.data.api

import com.google.gson.annotations.SerializedName
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Playlist

data class RecentDataResponse(
    @SerializedName("success") val success: String,
    @SerializedName("message") val message: String,
    @SerializedName("playlists") val playlists: List<Playlist>? = null,
    @SerializedName("albums") val albums: List<Album>? = null,
    @SerializedName("artists") val artists: List<Artist>? = null
)
