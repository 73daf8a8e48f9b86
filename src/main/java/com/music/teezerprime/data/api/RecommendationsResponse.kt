package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.Track

// Recommendations
data class RecommendationsResponse(
    val tracks: List<Track>?,
    val count: Int,
    val unique_artists_count: Int
)
