/*
 * Turns a navigation back-stack entry into the add-to-playlist screen. It passes on the
 * controller, inner padding and auth view model held since construction, together with the
 * playlist id read from the entry's arguments.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.AddToPlaylistScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class AddToPlaylistDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing, non-numeric or out-of-range playlistId becomes 0; for example "42" gives 42L
        // and "abc" gives 0L.
        val playlistId = backStackEntry.arguments?.getString("playlistId")?.toLongOrNull() ?: 0L
        AddToPlaylistScreen(navController, innerPadding, authViewModel, playlistId)
    }
}
