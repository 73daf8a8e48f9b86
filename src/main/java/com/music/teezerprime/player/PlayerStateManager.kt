/*
 * Holds one process-wide PlayerState in a StateFlow that collectors observe. Each setter copies
 * the current value with only its fields replaced, and the getters read the latest value directly.
 * Every write goes through updateState except reset, which replaces the whole value.
 */
package com.music.teezerprime.player

import com.music.teezerprime.data.model.Track
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object PlayerStateManager {
    private val _playerState = MutableStateFlow(PlayerState())
    /**
     * Exposed as read-only so outside code can collect the state but not assign it.
     */
    val playerState: StateFlow<PlayerState> = _playerState

    fun updateState(update: (PlayerState) -> PlayerState) {
        // StateFlow emits only when the new value differs by equals, so an update producing an
        // equal state notifies no collector.
        _playerState.value = update(_playerState.value)
    }

    val currentTrack: Track? get() = _playerState.value.currentTrack
    fun getQueue(): List<Track> = _playerState.value.queue
    fun getCurrentIndex(): Int = _playerState.value.currentIndex
    fun isPlaying(): Boolean = _playerState.value.isPlaying
    val playbackSource: PlaybackSource? get() = _playerState.value.playbackSource

    fun setCurrentTrack(track: Track?) {
        updateState { it.copy(currentTrack = track) }
    }

    fun setQueue(queue: List<Track>) {
        updateState { it.copy(queue = queue) }
    }

    fun setCurrentIndex(index: Int) {
        updateState { it.copy(currentIndex = index) }
    }

    fun setIsPlaying(isPlaying: Boolean) {
        updateState { it.copy(isPlaying = isPlaying) }
    }

    fun setPosition(position: Long) {
        updateState { it.copy(position = position) }
    }

    fun setDuration(duration: Long) {
        updateState { it.copy(duration = duration) }
    }

    fun setIsLoading(isLoading: Boolean) {
        updateState { it.copy(isLoading = isLoading) }
    }

    fun setPlaybackSource(source: PlaybackSource?) {
        updateState { it.copy(playbackSource = source) }
    }

    fun toggleRepeatMode() {
        updateState {
            // Cycles OFF -> ALL -> ONE -> OFF, so three calls return to the starting mode.
            val newMode = when (it.repeatMode) {
                RepeatMode.OFF -> RepeatMode.ALL
                RepeatMode.ALL -> RepeatMode.ONE
                RepeatMode.ONE -> RepeatMode.OFF
            }
            it.copy(repeatMode = newMode)
        }
    }

    fun toggleShuffle() {
        updateState { it.copy(isShuffled = !it.isShuffled) }
    }

    fun reset() {
        // This also clears repeat, shuffle, colours and source back to their defaults.
        _playerState.value = PlayerState()
    }

    fun setDominantColor(color: Int?) {
        updateState { it.copy(dominantColor = color) }
    }

    /**
     * Both colours change in one copy, so collectors never see one updated without the other.
     */
    fun setPaletteColors(primary: Int?, secondary: Int?) {
        updateState { it.copy(palettePrimary = primary, paletteSecondary = secondary) }
    }
}
