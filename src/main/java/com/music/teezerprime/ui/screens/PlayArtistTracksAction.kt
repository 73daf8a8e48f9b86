/*
 * Click handler that starts playback of an artist's track. It hands the activity, player manager,
 * clicked track, mapped track list and playback source to showAdThenPlay. The call runs in a
 * coroutine launched in the given scope, and that same scope is also passed along.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackByArtist
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlayArtistTracksAction(
    private val activity: Activity?,
    private val scope: CoroutineScope,
    private val playerManager: PlayerManager,
    private val trackByArtist: TrackByArtist,
    private val mappedTracksForPlayer: List<Track>,
    private val playbackSource: PlaybackSource
) : () -> Unit {
    override fun invoke() {
        // Playback needs a hosting activity; without one the click is ignored.
        activity?.let {
            // The handler returns at once without waiting, because showAdThenPlay runs inside the
            // launched coroutine.
            scope.launch {
                showAdThenPlay(
                    activity = it,
                    scope = scope,
                    manager = playerManager,
                    track = trackByArtist,
                    list = mappedTracksForPlayer,
                    source = playbackSource
                )
            }
        }
    }
}
