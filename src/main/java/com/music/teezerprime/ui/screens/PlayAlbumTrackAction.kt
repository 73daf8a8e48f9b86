/*
 * Wraps a tapped track as a no-argument function. When invoked, it builds the play list from the
 * current album tracks and launches playback in the given scope.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.State

import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.AlbumUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlayAlbumTrackAction(
    private val scope: CoroutineScope,
    private val state: State<AlbumUiState>,
    private val album: AlbumPage,
    private val manager: PlayerManager,
    private val track: Track,
    private val source: PlaybackSource
) : () -> Unit {
    override fun invoke() {
        // The list is read when invoke runs, not when the action is built, so it reflects the
        // latest state, and each entry gets the album cover.
        val list = state.value.tracks.map { it.toTrack(album.cover) }
        scope.launch { playAlbumTrack(manager, track, list, source) }
    }
}
