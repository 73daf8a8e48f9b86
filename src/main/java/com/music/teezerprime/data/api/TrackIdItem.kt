/*
 * Wraps a single track id as an object rather than a bare number.
 */
package com.music.teezerprime.data.api

data class TrackIdItem(
    val track_id: Long
)
