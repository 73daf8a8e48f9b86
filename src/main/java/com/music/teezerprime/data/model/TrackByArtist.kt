/*
 * Uses the same key aliases as Track, but contributors lacks the "artist" alias and the track has
 * no isVideo field.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * trackId and trackTitle have no defaults, so there is no no-arg constructor; Gson then builds
 * instances without running one, and a missing is_favorite leaves null rather than false.
 */
data class TrackByArtist(
    @SerializedName(value = "track_id", alternate = ["id"])
    val trackId: Long,

    @SerializedName(value = "track_title", alternate = ["title"])
    val trackTitle: String,

    @SerializedName(value = "contributors", alternate = ["artists"])
    val artist: List<Artist>? = null,

    @SerializedName(value = "track_cover", alternate = ["cover", "cover_medium", "cover_big", "image"])
    val trackCover: String? = null,

    @SerializedName("duration")
    val duration: Int? = null,

    @SerializedName(value = "preview_url", alternate = ["preview"])
    val previewUrl: String? = null,

    @SerializedName(value = "is_favorite", alternate = ["is_fav", "is_fav_track"])
    val isFavorite: Boolean? = false,

    @SerializedName("album")
    val album: Album? = null
)
