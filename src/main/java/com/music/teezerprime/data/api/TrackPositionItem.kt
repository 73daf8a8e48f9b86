/*
 * Pairs a track id with an Int position for ordering tracks.
 */
package com.music.teezerprime.data.api

data class TrackPositionItem(val track_id: Long, val position: Int)
