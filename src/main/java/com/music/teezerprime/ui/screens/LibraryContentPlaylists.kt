/*
 * Fills one lazy-list slot with the playlists section, passing the held playlists and navigation
 * controller to PlaylistsSection; unlike the album and artist sections, it passes no user id.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Playlist

// Playlists section of the library list
internal class LibraryContentPlaylists(
    private val allPlaylists: List<Playlist>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        PlaylistsSection(playlists = allPlaylists, navController = navController)
    }
}
