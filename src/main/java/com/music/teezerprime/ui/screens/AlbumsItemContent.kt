/*
 * Draws one album row of a lazy list by passing the album at the given index to AlbumCard.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Album

// Row content for one album
class AlbumsItemContent(
    private val items: List<Album>,
    private val navController: NavController,
    private val userId: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list's item count must equal items.size.
        val album = items[index]
        AlbumCard(
            album = album,
            navController = navController,
            userId = userId
        )
    }
}
