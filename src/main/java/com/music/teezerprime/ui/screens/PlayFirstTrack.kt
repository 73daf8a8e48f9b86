/*
 * Starts playback from the first track and hands the whole list and the source to playTrack; an
 * empty list throws at tracks[0].
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager

internal suspend fun playFirstTrack(
    playerManager: PlayerManager,
    tracks: List<Track>,
    playbackSource: PlaybackSource
) {
    playerManager.playTrack(tracks[0], tracks, playbackSource)
}
