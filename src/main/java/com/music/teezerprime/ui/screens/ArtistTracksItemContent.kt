/*
 * Renders one row of an artist's track list from the item at `index`. The row is marked as current
 * when its track id equals `currentTrackId`. Its play and options actions are built once per
 * composition and handed to `ArtistTrackRow`.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackByArtist
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager

import kotlinx.coroutines.CoroutineScope

// Row content for one track in the artist's indexed track list.
@Composable
fun LazyItemScope.ArtistTracksItemContent(
    items: List<TrackByArtist>,
    index: Int,
    currentTrackId: Long?,
    activity: Activity,
    scope: CoroutineScope,
    playerManager: PlayerManager,
    mappedTracksForPlayer: List<Track>,
    playbackSource: PlaybackSource,
    selectedTrackForOptions: MutableState<Track?>,
) {
    // `items[index]` throws if `index` is out of range, so the caller must pass an index within
    // `items`.
    val artistTrack: TrackByArtist = items[index]
    // A null `currentTrackId` means nothing is playing, so no row is highlighted.
    val isCurrentTrack: Boolean = currentTrackId != null && artistTrack.trackId == currentTrackId
    // The shown number is one-based, so the item at index 0 displays as 1.
    ArtistTrackRow(
        index = index + 1,
        track = artistTrack,
        isCurrentTrack = isCurrentTrack,
        onPlayAction = remember(activity, scope, playerManager, artistTrack, mappedTracksForPlayer, playbackSource) {
            // This action is rebuilt only when one of the `remember` keys changes, so it picks up
            // a new queue or source.
            PlayArtistTracksAction(
                activity = activity,
                scope = scope,
                playerManager = playerManager,
                trackByArtist = artistTrack,
                mappedTracksForPlayer = mappedTracksForPlayer,
                playbackSource = playbackSource
            )
        },
        onOptionsAction = remember { SelectTrackForOptions(selectedTrackForOptions) }
    )
}
