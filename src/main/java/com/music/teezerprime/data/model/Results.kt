package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

// For the API response
data class Results(
    @SerializedName("titles") val titles: List<TrackSearch>? = null,
    @SerializedName("albums") val albums: List<AlbumSearch>? = null,
    @SerializedName("playlists") val playlists: List<PlaylistSearch>? = null,
    @SerializedName("artists") val artists: List<ArtistSearch>? = null,
    @SerializedName("best_result") val bestResult: List<TrackSearch>? = null,
)
