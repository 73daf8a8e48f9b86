/*
 * Non-suspending callback that launches PlayTrack in the supplied scope, so a caller without a
 * coroutine can start playback. invoke returns at once without waiting for playback to start.
 */
package com.music.teezerprime.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlayTrackAction(
    private val scope: CoroutineScope,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val track: com.music.teezerprime.data.model.Track,
    private val tracks: List<com.music.teezerprime.data.model.Track>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            PlayTrack(playerManager, track, tracks).invoke()
        }
    }
}
