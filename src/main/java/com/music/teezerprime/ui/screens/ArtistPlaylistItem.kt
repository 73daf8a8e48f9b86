/*
 * Renders the playlist at a given index as a card, and a click on the card navigates to
 * playlist/{playlistId}.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Playlist

class ArtistPlaylistItem(
    private val items: List<*>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Any element that is not a Playlist, null included, makes this cast throw.
        val playlist = items[index] as Playlist
        ArtistPlaylistCard(
            playlist = playlist,
            onClick = { navController.navigate("playlist/${playlist.playlistId}") }
        )
    }
}
