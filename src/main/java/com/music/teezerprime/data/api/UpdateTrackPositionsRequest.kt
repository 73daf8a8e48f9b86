/*
 * Request body that carries only a list of track position items.
 */
package com.music.teezerprime.data.api

data class UpdateTrackPositionsRequest(
    val tracks: List<TrackPositionItem>
)
