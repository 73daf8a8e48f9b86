package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.runtime.State
import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.AlbumUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Tap handler for a track row. Each tap launches showAdThenPlayAlbumTrack in a new coroutine on the
 * given scope.
 */
internal class TrackPlayAction(
    private val activity: Activity?,
    private val scope: CoroutineScope,
    private val state: State<AlbumUiState>,
    private val album: AlbumPage,
    private val playerManager: PlayerManager,
    private val playbackSource: PlaybackSource,
) : (Track) -> Unit {
    override fun invoke(track: Track) {
        // With no activity the tap does nothing, because showAdThenPlayAlbumTrack takes a non-null
        // Activity.
        activity?.let { currentActivity ->
            scope.launch {
                showAdThenPlayAlbumTrack(
                    activity = currentActivity,
                    scope = scope,
                    state = state,
                    album = album,
                    manager = playerManager,
                    track = track,
                    source = playbackSource
                )
            }
        }
    }
}
