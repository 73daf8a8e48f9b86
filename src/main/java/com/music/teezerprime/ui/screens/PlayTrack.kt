/*
 * Suspending wrapper that starts playback of one track together with the given track list on the
 * player manager.
 */
package com.music.teezerprime.ui.screens

class PlayTrack(
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val track: com.music.teezerprime.data.model.Track,
    private val tracks: List<com.music.teezerprime.data.model.Track>
) {
    suspend fun invoke() {
        playerManager.playTrack(track, tracks)
    }
}
