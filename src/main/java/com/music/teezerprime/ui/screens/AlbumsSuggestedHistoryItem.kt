/*
 * Adds one lazy-list item that gives data.albumsSuggestedHistory to HorizontalList, with each
 * album drawn as an AlbumCard.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController
import com.music.teezerprime.data.model.HomeData

fun LazyListScope.AlbumsSuggestedHistoryItem(data: HomeData, navController: NavController, userId: Long) {
    item {
        HorizontalList(items = data.albumsSuggestedHistory) { album ->
            AlbumCard(album) {
                // With albumId 7 and userId 3, this navigates to "album/7/3".
                navController.navigate("album/${album.albumId}/$userId")
            }
        }
    }
}
