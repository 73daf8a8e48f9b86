/*
 * Callback that launches ShowAdThenPlay in the given scope with the track and list to play, but
 * only when an activity is available. With a null activity it does nothing.
 */
package com.music.teezerprime.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TryShowAdAndPlay(
    private val activity: android.app.Activity?,
    private val scope: CoroutineScope,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val track: com.music.teezerprime.data.model.Track,
    private val tracks: List<com.music.teezerprime.data.model.Track>
) : () -> Unit {
    override fun invoke() {
        // There is no in-progress check here, so each call with an activity launches its own
        // coroutine.
        if (activity != null) {
            scope.launch {
                ShowAdThenPlay(activity, scope, playerManager, track, tracks).invoke()
            }
        }
    }
}
