/*
 * Starts playback of a tapped recent-activity entry, using the whole recent list as the queue.
 * Each RecentTrack with a track id becomes a Track. The tapped one is then found, and track, queue
 * and a "Recent Activity" QUEUE source are handed to PlayerManager.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.RecentTrack
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.player.SourceType

internal suspend fun playRecentTrack(
    fullList: List<RecentTrack>,
    playerManager: PlayerManager,
    item: RecentTrack,
) {
    val trackList = fullList.mapNotNull { recent ->
        // Entries without a track id are left out of the queue.
        recent.trackId?.let {
            Track(
                trackId = it,
                trackTitle = recent.trackTitle ?: "Unknown",
                artist = recent.artist,
                trackCover = recent.trackCover ?: "",
            )
        }
    }
    // If the tapped entry has a null id or is not in the queue, nothing plays. With duplicate ids,
    // the first match starts.
    val startTrack = trackList.find { it.trackId == item.trackId } ?: return
    playerManager.playTrack(
        track = startTrack,
        queue = trackList,
        source = PlaybackSource(SourceType.QUEUE, "Recent Activity")
    )
}
