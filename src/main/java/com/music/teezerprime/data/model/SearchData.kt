package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

// Data models for API response
data class SearchData(
    @SerializedName("success") val success: Int = 1,
    @SerializedName("titles") val titles: List<TrackSearch>? = null, // Direct titles
    @SerializedName("albums") val albums: List<AlbumSearch>? = null, // Direct albums
    @SerializedName("playlists") val playlists: List<PlaylistSearch>? = null, // Direct playlists
    @SerializedName("artists") val artists: List<ArtistSearch>? = null,
    @SerializedName("best_result") val bestResult: List<TrackSearch>? = null,
    @SerializedName("results") val results: Results? = null
)
