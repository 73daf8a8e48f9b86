/*
 * Describes one artist video by id, title, thumbnail and URL, each key matching its property name.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class ArtistVideo(
    @SerializedName("videoId")
    val videoId: String,

    @SerializedName("title")
    val title: String,

    @SerializedName("thumbnail")
    val thumbnail: String,

    @SerializedName("url")
    val url: String
)
