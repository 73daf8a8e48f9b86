/*
 * Renders one row of an album's track list inside a lazy list. The instance holds the album data,
 * the playback collaborators and the selection state, and each call with an index builds that
 * row's Track, its flags and its tap handlers for AlbumTrackRow.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackAlbumPage
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.AlbumUiState
import kotlinx.coroutines.CoroutineScope

class AlbumTrackItem(
    private val items: List<TrackAlbumPage>,
    private val album: AlbumPage,
    private val currentTrackId: Long?,
    private val activity: Activity?,
    private val scope: CoroutineScope,
    private val state: State<AlbumUiState>,
    private val playerManager: PlayerManager,
    private val playbackSource: PlaybackSource,
    private val selectedTrackForOptions: MutableState<Track?>,
) {
    /**
     * The index is zero-based and must lie within items, because items[index] throws otherwise.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val albumTrack = items[index]
        val track = albumTrack.toTrack(album.cover)
        // A null currentTrackId marks no row as current.
        val isCurrent = currentTrackId != null && track.trackId == currentTrackId
        // Reading state.value during composition makes the row recompose when the downloaded set
        // changes.
        val isDownloaded = state.value.downloadedTrackIds.contains(track.trackId)
        // The play handler is rebuilt only when one of these keys changes; otherwise the same
        // instance is reused across recompositions.
        val onPlay = remember(activity, scope, state, album, playerManager, playbackSource) {
            TrackPlayAction(activity, scope, state, album, playerManager, playbackSource)
        }
        val onOptions = remember { TrackOptionsSelector(selectedTrackForOptions) }
        AlbumTrackRow(
            index = index + 1,
            track = track,
            isCurrent = isCurrent,
            isDownloaded = isDownloaded,
            onPlay = onPlay,
            onOptions = onOptions
        )
    }
}
