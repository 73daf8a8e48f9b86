/*
 * Gson-parsed search results; the JSON key titles fills tracks, and any list may be null.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class SearchResults(
    @SerializedName("titles") val tracks: List<Track>?,
    @SerializedName("albums") val albums: List<Album>?,
    @SerializedName("playlists") val playlists: List<Playlist>?,
    @SerializedName("artists") val artists: List<Artist>?
)
