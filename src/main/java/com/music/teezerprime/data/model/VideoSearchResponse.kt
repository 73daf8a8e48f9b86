/*
 * A video search result whose item list may be null rather than empty.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class VideoSearchResponse(
    @SerializedName("items")
    val items: List<VideoItem>?
)
