package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.music.teezerprime.ui.viewmodel.LibraryUiState

// Grid cards with the liked songs count
internal class LibraryContentGrid(
    private val uiState: LibraryUiState,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The count is the size of favoriteTracks in the held uiState. An empty list passes zero.
        GridCards(
            likedSongsCount = uiState.favoriteTracks.size,
            navController = navController
        )
    }
}
