/*
 * Shows a reward ad when the ad manager requires one, then starts the playlist from its first
 * track through playFirstTrack in the given scope.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun showAdAndPlayPlaylist(
    activity: Activity,
    scope: CoroutineScope,
    playerManager: PlayerManager,
    tracks: List<Track>,
    playbackSource: PlaybackSource
) {
    // Playback starts from the ad manager's callback, once any required ad is done.
    MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
        // The launch makes playback a coroutine owned by scope, not part of this suspend call.
        scope.launch {
            playFirstTrack(playerManager, tracks, playbackSource)
        }
    }
}
