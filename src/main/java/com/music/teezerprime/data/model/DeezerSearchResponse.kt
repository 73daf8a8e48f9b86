package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Deezer wraps every artist list in {"data": [...]}.
 */
data class DeezerSearchResponse(
    @SerializedName("data")
    val data: List<DeezerArtist>
)
