/*
 * Puts the reward ad manager in front of whole-album playback. showAdIfNecessary receives a
 * callback that builds the track list from the current state and launches playback of its first
 * track, so playback starts only when that callback runs.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity

import androidx.compose.runtime.State

import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.viewmodel.AlbumUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun showAdThenPlayAlbum(
    activity: Activity,
    scope: CoroutineScope,
    state: State<AlbumUiState>,
    album: AlbumPage,
    manager: PlayerManager,
    source: PlaybackSource
) {
    MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
        launchAlbumPlayback(scope, state, album, manager, source)
    }
}

private fun launchAlbumPlayback(
    scope: CoroutineScope,
    state: State<AlbumUiState>,
    album: AlbumPage,
    manager: PlayerManager,
    source: PlaybackSource
) {
    // The list is built when the callback runs, and an empty track list reaches first() and throws
    // inside the launched coroutine.
    val list = state.value.tracks.map { it.toTrack(album.cover) }
    scope.launch { playFirstAlbumTrack(manager, list, source) }
}
