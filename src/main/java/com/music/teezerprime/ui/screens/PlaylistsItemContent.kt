package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.ui.components.PlaylistCard

/**
 * Item content for a lazy list of playlists: for a given index, it draws that playlist's card
 * using the shared NavController.
 */
class PlaylistsItemContent(
    private val items: List<Playlist>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be a valid position in items, or the list lookup throws.
        val playlist = items[index]
        PlaylistCard(playlist, navController)
    }
}
