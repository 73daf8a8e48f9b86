package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * id is the video id that getVideoPlaybackUrl takes.
 */
data class VideoItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("thumbnail")
    val thumbnail: String?,
    @SerializedName("artists")
    val artists: List<String>?
)
