/*
 * Chooses what one home-feed list item shows. When the recent-activity response has any entries,
 * it shows a grid of recent playlists, albums and artists; otherwise it shows a grid of the home
 * data's recent tracks. All inputs come through the constructor, and invoke is called from inside
 * a lazy list item.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.api.RecentDataResponse
import com.music.teezerprime.data.model.HomeData
import com.music.teezerprime.player.PlayerManager
import kotlinx.coroutines.CoroutineScope

internal class RecentActivityItem(
    private val recentActivity: RecentDataResponse?,
    private val navController: NavController,
    private val userId: Long,
    private val data: HomeData,
    private val playerManager: PlayerManager,
    private val scope: CoroutineScope
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Recent activity wins if any of playlists, albums or artists has entries; a null list
        // counts as empty.
        if (recentActivity != null && (!recentActivity.playlists.isNullOrEmpty() || !recentActivity.albums.isNullOrEmpty() || !recentActivity.artists.isNullOrEmpty())) {
            RecentActivityGrid(recentActivity, navController, userId)
        } else if (data.recentTracks.isNotEmpty()) {
            RecentTracksGrid(data.recentTracks, playerManager, scope, navController, userId)
        }
    }
}
