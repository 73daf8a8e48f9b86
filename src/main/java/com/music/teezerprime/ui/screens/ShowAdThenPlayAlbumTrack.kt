/*
 * Puts the same ad step in front of a single tapped track. The callback passed to
 * showAdIfNecessary runs PlayAlbumTrackAction, which launches playback in scope.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity

import androidx.compose.runtime.State

import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.viewmodel.AlbumUiState

import kotlinx.coroutines.CoroutineScope

internal suspend fun showAdThenPlayAlbumTrack(
    activity: Activity,
    scope: CoroutineScope,
    state: State<AlbumUiState>,
    album: AlbumPage,
    manager: PlayerManager,
    track: Track,
    source: PlaybackSource
) {
    MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
        // The action is built and invoked inside the callback, so its track list comes from the
        // state as it is when the callback runs.
        PlayAlbumTrackAction(scope, state, album, manager, track, source).invoke()
    }
}
