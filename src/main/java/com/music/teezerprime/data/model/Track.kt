/*
 * Describes one track as Gson reads it from JSON. Each field accepts its main key or any listed
 * alternate, so payloads that name the same data differently map onto this one model.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor that Gson can call, and keys
 * missing from the JSON keep these defaults; isVideo has no annotation, so Gson matches it by its
 * field name.
 */
data class Track(
    @SerializedName(value = "track_id", alternate = ["id"])
    val trackId: Long = 0,

    @SerializedName(value = "track_title", alternate = ["title"])
    val trackTitle: String = "",

    @SerializedName(value = "contributors", alternate = ["artists", "artist"])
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
    val album: Album? = null,

    // Indicates if the track has video content
    val isVideo: Boolean = false
)
