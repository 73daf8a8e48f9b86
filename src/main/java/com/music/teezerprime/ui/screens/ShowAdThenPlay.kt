/*
 * Plays a chosen track within its list once the reward-ad manager has decided whether an ad comes
 * first. The function builds that callback inline with a PlaybackSource, while the class passes a
 * PlayTrackAction built from the same inputs but without a source.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackByArtist
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun showAdThenPlay(
                activity: Activity,
                scope: CoroutineScope,
                manager: PlayerManager,
                track: TrackByArtist,
                list: List<Track>,
                source: PlaybackSource
            ) {
                MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
                    // Playback is launched on the caller's scope rather than run inside the
                    // callback, so it starts only when showAdIfNecessary invokes the callback.
                    scope.launch {
                        manager.playTrack(track.toTrack(), list, source)
                    }
                }
            }

class ShowAdThenPlay(
    private val activity: android.app.Activity,
    private val scope: CoroutineScope,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val track: com.music.teezerprime.data.model.Track,
    private val tracks: List<com.music.teezerprime.data.model.Track>
) {
    suspend fun invoke() {
        MainActivity.rewardAdsManager.showAdIfNecessary(
            activity,
            PlayTrackAction(scope, playerManager, track, tracks)
        )
    }
}
