/*
 * Holds one album track as flat track_-prefixed JSON fields: playback URL, duration, cover, owning
 * album, favorite flag and its artists as AlbumTrackArtist entries.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only trackId is non-null; every other field may be absent or null.
 */
data class AlbumTrackItem(
    @SerializedName("track_id") val trackId: Long,
    @SerializedName("track_title") val trackTitle: String?,
    @SerializedName("track_duration") val trackDuration: Int?,
    @SerializedName("track_cover") val trackCover: String?,
    @SerializedName("track_play_back_url") val trackPlaybackUrl: String?,
    @SerializedName("track_album_id") val trackAlbumId: Long?,
    @SerializedName("track_album_name") val trackAlbumName: String?,
    @SerializedName("is_fav_track") val isFavTrack: Boolean?,
    @SerializedName("artist_track") val artistTrack: List<AlbumTrackArtist>?
)
