/*
 * Holds one track as Gson parses it from album-page JSON, using fixed keys with no alternates;
 * every field except id is nullable, so missing keys leave null.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class TrackAlbumPage(
    @SerializedName("track_id") val id: Long,
    @SerializedName("track_title") val title: String?,
    @SerializedName("track_duration") val duration: Int?,
    @SerializedName("preview") val preview: String?,
    @SerializedName("artist_track") val contributors: List<ArtistAlbumPage>?,
    @SerializedName("album") val album: AlbumPage?
)
