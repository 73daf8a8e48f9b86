/*
 * Shows an artist's playlists as a horizontally scrolling row of cards, with 16 dp padding at each
 * end and 16 dp between cards. Each card is built from its index and is handed the NavController.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Playlist

@Composable
internal fun ArtistPlaylistRow(
    playlistsList: List<Playlist>,
    navController: NavController,
) {
    // LazyRow composes only the cards in view. An empty list gives an empty row with no items.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keyed by playlist id; every card shares the null content type.
        items(
            count = playlistsList.size,
            key = ArtistPlaylistKeyAt({ (it as Playlist).playlistId }, playlistsList),
            contentType = ArtistPlaylistContentTypeAt(ArtistPlaylistNullContentType, playlistsList)
        ) { index ->
            ArtistPlaylistItem(playlistsList, navController)(this, index)
        }
    }
}
