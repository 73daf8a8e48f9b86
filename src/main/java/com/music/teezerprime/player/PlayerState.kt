/*
 * Immutable snapshot of playback: current track, queue and index, progress, repeat and shuffle
 * flags, extracted colours and source.
 */
package com.music.teezerprime.player

import com.music.teezerprime.data.model.Track

/**
 * Every field has a default, so PlayerState() is the empty state that reset restores.
 */
data class PlayerState(
    val currentTrack: Track? = null,
    val queue: List<Track> = emptyList(),
    val currentIndex: Int = 0,
    val isPlaying: Boolean = false,
    val position: Long = 0L,
    val duration: Long = 0L,
    val isLoading: Boolean = false,
    val repeatMode: RepeatMode = RepeatMode.OFF,
    val isShuffled: Boolean = false,
    val dominantColor: Int? = null,
    val palettePrimary: Int? = null,
    val paletteSecondary: Int? = null,
    val playbackSource: PlaybackSource? = null
)
