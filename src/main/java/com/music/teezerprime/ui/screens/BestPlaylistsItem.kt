/*
 * Adds one lazy-list item that gives data.bestPlaylists to HorizontalList, with each playlist
 * drawn as a PlaylistCard that receives the NavController.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController
import com.music.teezerprime.data.model.HomeData
import com.music.teezerprime.ui.components.PlaylistCard

fun LazyListScope.BestPlaylistsItem(data: HomeData, navController: NavController) {
    item {
        HorizontalList(items = data.bestPlaylists) { playlist ->
            PlaylistCard(playlist = playlist, navController = navController)
        }
    }
}
