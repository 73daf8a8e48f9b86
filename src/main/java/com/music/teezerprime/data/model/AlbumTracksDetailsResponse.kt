/*
 * Gson-mapped response carrying a success code, an optional message, and nullable track, album and
 * artist lists.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class AlbumTracksDetailsResponse(
    val success: Int,
    val message: String?,
    @SerializedName("track") val tracks: List<AlbumTrackItem>?,
    val albums: List<Album>?,
    @SerializedName("artist_list") val artists: List<Artist>?
)
