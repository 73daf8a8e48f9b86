/*
 * Wraps an album's track list under the JSON key data, matching AlbumPage.tracks.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class AlbumPageTracksData(
    @SerializedName("data") val data: List<TrackAlbumPage>?
)
