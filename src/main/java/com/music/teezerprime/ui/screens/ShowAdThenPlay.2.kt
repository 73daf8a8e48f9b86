package com.music.teezerprime.ui.screens

import com.music.teezerprime.ui.MainActivity

import kotlinx.coroutines.CoroutineScope

class ShowAdThenPlay(
    private val activity: android.app.Activity,
    private val scope: CoroutineScope,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val track: com.music.teezerprime.data.model.Track,
    private val tracks: List<com.music.teezerprime.data.model.Track>
) {
    /**
     * Playback is handed to the ads manager as a callback and starts only when it fires.
     */
    suspend fun invoke() {
        MainActivity.rewardAdsManager.showAdIfNecessary(
            activity,
            PlayTrackAction(scope, playerManager, track, tracks)
        )
    }
}
