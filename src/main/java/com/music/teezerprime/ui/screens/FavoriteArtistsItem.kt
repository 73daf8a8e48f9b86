/*
 * Renders the home data's favourite artists as one horizontal row of cards inside a lazy-list
 * item; tapping a card opens that artist's page for the given user id.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.music.teezerprime.data.model.HomeData

internal class FavoriteArtistsItem(private val data: HomeData, private val navController: NavController, private val userId: Long) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each card's click lambda is kept until navController, the artist or userId changes;
        // artist id 5 and user 7 give "artist/5/7".
        HorizontalList(data.artistListFav) { artist ->
            ArtistCard(artist, onClick = remember(navController, artist, userId) { { navController.navigate("artist/${artist.id}/$userId") } })
        }
    }
}
