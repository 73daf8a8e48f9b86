/*
 * Fills one lazy-list slot with the artists section, passing the held artists, navigation
 * controller and user id to ArtistsSection.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Artist

// Artists section of the library list
internal class LibraryContentArtists(
    private val allArtists: List<Artist>,
    private val navController: NavController,
    private val userId: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Every artist renders inside this one item rather than as a separate list item.
        ArtistsSection(artists = allArtists, navController = navController, userId = userId)
    }
}
