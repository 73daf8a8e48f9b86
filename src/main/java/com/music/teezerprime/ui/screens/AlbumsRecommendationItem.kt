/*
 * Renders the home page's album recommendations as a horizontal list of cards that open the album
 * page for this user.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.music.teezerprime.data.model.HomeData

internal class AlbumsRecommendationItem(private val data: HomeData, private val navController: NavController, private val userId: Long) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // remember keyed on navController, album and userId reuses each card's click lambda until
        // one of them changes.
        HorizontalList(data.albumsRecommendation) { album ->
            AlbumCard(album, onClick = remember(navController, album, userId) { { 
                // Album id 42 and user 7 give the route "album/42/7".
                navController.navigate("album/${album.albumId}/$userId")
            } })
        }
    }
}
