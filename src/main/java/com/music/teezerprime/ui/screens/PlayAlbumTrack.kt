/*
 * Hands a chosen track and its surrounding list to the player manager, suspending until playTrack
 * returns.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager

internal suspend fun playAlbumTrack(
    manager: PlayerManager,
    track: Track,
    list: List<Track>,
    source: PlaybackSource
) {
    manager.playTrack(track, list, source)
}
