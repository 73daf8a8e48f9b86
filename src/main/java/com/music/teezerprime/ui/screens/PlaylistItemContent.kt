/*
 * Builds lazy-list rows for a playlist's tracks and for picking a playlist. A track tap goes
 * through MainActivity's reward ad manager, and playback of that track within the tracks queue
 * starts only from the manager's callback. The options button writes the track into the shared
 * selectedTrackForMenu state. A playlist tap asks LibraryViewModel to add trackId to that
 * playlist.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.viewmodel.LibraryViewModel
import com.music.teezerprime.ui.viewmodel.PlaylistUiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.PlaylistItemContent(
    index: Int,
    items: List<Track>,
    currentTrackId: Long?,
    uiState: PlaylistUiState,
    activity: Activity?,
    scope: CoroutineScope,
    playerManager: PlayerManager,
    tracks: List<Track>,
    playbackSource: PlaybackSource,
    selectedTrackForMenu: MutableState<Track?>
) {
    // index must lie within items; items is what the list shows, while tracks is the queue handed
    // to playTrack.
    val track = items[index]
    val isCurrent = track.trackId == currentTrackId
    val isDownloaded = uiState.downloadedTrackIds.contains(track.trackId)
    // Keyed on every captured value, so a new track, queue, source, activity, scope or player
    // rebuilds the handler instead of playing stale data.
    val onPlay = remember(track, tracks, playbackSource, activity, scope, playerManager) {
        {
            // With no Activity the tap does nothing.
            if (activity != null) {
                scope.launch {
                    MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
                        // Playback starts in a fresh coroutine only once the ad manager invokes
                        // this callback.
                        scope.launch { playerManager.playTrack(track, tracks, playbackSource) }
                    }
                }
            }
        }
    }
    val onOptionsClick = remember(track) { { selectedTrackForMenu.value = track } }
    PlaylistTrackRow(
        track = track,
        isCurrent = isCurrent,
        isDownloaded = isDownloaded,
        onPlay = onPlay,
        onOptionsClick = onOptionsClick
    )
}

// SelectPlaylistForTrackScreen's row: a tap adds the track to that playlist.
class SelectPlaylistItemContent(
    private val items: List<Playlist>,
    private val viewModel: LibraryViewModel,
    private val trackId: Long,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The click adds the fixed trackId to this row's playlist, giving the view model a
        // NavigateAfterAddingTrack built on navController as the follow-up.
        val playlist = items[index]
        PlaylistRowSimple(
            playlist = playlist,
            onClick = {
                viewModel.addTrackToPlaylist(
                    playlist.playlistId,
                    trackId,
                    NavigateAfterAddingTrack(navController)
                )
            }
        )
    }
}
