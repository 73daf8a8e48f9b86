package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.Track

// Tracks
data class TracksResponse(
    val tracks: List<Track>?,
    val fav_tracks: List<Track>?
)
