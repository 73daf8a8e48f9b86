/*
 * Draws one artist row of a lazy list by passing the artist at the given index to ArtistCard.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Artist

// Row content for one artist
class ArtistsItemContent(
    private val items: List<Artist>,
    private val navController: NavController,
    private val userId: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index past the end of items throws, so the item count given to the list must be
        // items.size.
        val artist = items[index]
        ArtistCard(
            artist = artist,
            navController = navController,
            userId = userId
        )
    }
}
