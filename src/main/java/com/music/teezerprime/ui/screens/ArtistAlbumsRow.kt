/*
 * Shows an artist's albums as a horizontally scrolling row of cards with 16 dp padding and
 * spacing. A click on a card navigates to that album's screen and carries the user id held by the
 * class.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.music.teezerprime.data.model.AlbumByArtist

internal class ArtistAlbumsRow(
    private val albumsList: List<AlbumByArtist>,
    private val navController: NavController,
    private val userId: Long
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Each album becomes one card with the route album/{id}/{userId}, so album 42 for user
            // 7 navigates to album/42/7.
            items(albumsList) { album ->
                ArtistAlbumCard(
                    album = album,
                    onClick = {
                        navController.navigate("album/${album.id}/$userId")
                    }
                )
            }
        }
    }
}
