/*
 * Turns a back-stack entry into the screen for choosing a playlist for a track. It parses the
 * track id argument and passes it to that screen with the stored controller and auth view model.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.SelectPlaylistForTrackScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class SelectPlaylistForTrackDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing, non-numeric or out-of-range trackId yields 0L.
        val trackId = backStackEntry.arguments?.getString("trackId")?.toLongOrNull() ?: 0L
        SelectPlaylistForTrackScreen(navController, trackId, authViewModel)
    }
}
