package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * A track of search_teezer; album carries the cover sizes.
 */
data class TrackSearch(
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String? = null,
    @SerializedName("artist") val artist: List<Contributor>? = null,
    @SerializedName("album") val album: AlbumSearch? = null,
    @SerializedName("duration") val duration: Int? = null,
    @SerializedName("preview") val preview: String? = null,
    @SerializedName("is_fav_track") val isFavTrack: Boolean? = false
)
