/*
 * Describes one track on an artist page, with playback URL, duration, cover and credited artists
 * mapped from JSON.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only trackId is non-null, and every other field is typed nullable.
 */
data class ArtistTrack(
    @SerializedName("track_id")
    val trackId: Long,

    @SerializedName("track_title")
    val trackTitle: String?,

    @SerializedName("track_album")
    val trackAlbum: String?,

    @SerializedName("track_cover")
    val trackCover: String?,

    @SerializedName("track_play_back_url")
    val trackPlaybackUrl: String?,

    @SerializedName("track_duration")
    val trackDuration: Int?,

    @SerializedName("is_fav")
    val isFavorite: Boolean?,

    @SerializedName("artists_list")
    val artists: List<Artist>?
)
