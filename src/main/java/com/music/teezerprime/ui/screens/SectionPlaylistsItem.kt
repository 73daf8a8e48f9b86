/*
 * Adds one lazy-list item that gives section.playlists to HorizontalList, with each playlist drawn
 * as a PlaylistCard that receives the NavController.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Section
import com.music.teezerprime.ui.components.PlaylistCard

fun LazyListScope.SectionPlaylistsItem(section: Section, navController: NavController) {
    // All of the section's playlists share this single outer item.
    item {
        HorizontalList(items = section.playlists) { playlist ->
            PlaylistCard(playlist = playlist, navController = navController)
        }
    }
}
