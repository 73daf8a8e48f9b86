/*
 * Fills one lazy-list slot with ActionButtons and wires the create-playlist click to the shared
 * dialog flag.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

// Action buttons; the create-playlist click opens the dialog
internal class LibraryContentHeader(
    private val navController: NavController,
    private val showCreatePlaylistDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // remember keeps one click lambda across recompositions; this class only sets the caller's
        // flag to true and never sets it back to false.
        ActionButtons(
            navController = navController,
            onCreatePlaylistClick = remember { { showCreatePlaylistDialog.value = true } }
        )
    }
}
