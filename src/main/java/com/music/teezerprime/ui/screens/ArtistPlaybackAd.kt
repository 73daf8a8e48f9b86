/*
 * Shows a reward ad through the ads manager, then starts playing the mapped track list from its
 * first track. Playback is passed as a callback, so it begins only when the manager invokes it.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import com.music.teezerprime.ui.MainActivity
import kotlinx.coroutines.launch

internal class ArtistPlaybackAd(
    private val activity: Activity,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val mappedTracksForPlayer: List<com.music.teezerprime.data.model.Track>,
    private val playbackSource: com.music.teezerprime.player.PlaybackSource
) {
    /** Affiche la pub (si demandée) puis démarre la lecture de la liste complète. */
    suspend fun show() {
        MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
            launchPlayback(scope, playerManager, mappedTracksForPlayer, playbackSource)
        }
    }

    private fun launchPlayback(
        scope: kotlinx.coroutines.CoroutineScope,
        playerManager: com.music.teezerprime.player.PlayerManager,
        mappedTracksForPlayer: List<com.music.teezerprime.data.model.Track>,
        playbackSource: com.music.teezerprime.player.PlaybackSource
    ) {
        scope.launch {
            // The list must not be empty, since first() throws on an empty list; the whole list
            // and the source go along with the starting track.
            playerManager.playTrack(mappedTracksForPlayer.first(), mappedTracksForPlayer, playbackSource)
        }
    }

}
