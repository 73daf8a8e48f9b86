/*
 * Starts playback at the list's first track and passes the whole list along. An empty list makes
 * first() throw NoSuchElementException.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager

internal suspend fun playFirstAlbumTrack(
    manager: PlayerManager,
    list: List<Track>,
    source: PlaybackSource
) {
    manager.playTrack(list.first(), list, source)
}
