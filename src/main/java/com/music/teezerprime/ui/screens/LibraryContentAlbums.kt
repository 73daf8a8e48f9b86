/*
 * Fills one lazy-list slot with the albums section, passing the held albums, navigation controller
 * and user id to AlbumsSection.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Album

// Albums section of the library list
internal class LibraryContentAlbums(
    private val allAlbums: List<Album>,
    private val navController: NavController,
    private val userId: Long
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // All albums render inside this single item, not as one list item each.
        AlbumsSection(albums = allAlbums, navController = navController, userId = userId)
    }
}
