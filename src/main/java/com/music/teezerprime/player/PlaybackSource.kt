/*
 * Describes where playback came from: a type, a display name and an optional id.
 */
package com.music.teezerprime.player

data class PlaybackSource(
    val type: SourceType,
    val name: String,
    val id: Long? = null
)
