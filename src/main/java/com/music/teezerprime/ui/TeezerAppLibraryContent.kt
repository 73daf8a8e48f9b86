/*
 * Wraps LibraryScreen as a navigation destination body. The constructor captures the controller,
 * padding and auth view model once, and each invocation passes them to the screen unchanged.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.LibraryScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

class TeezerAppLibraryContent(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel,
) {
    /**
     * Takes the animation scope and back stack entry a destination receives, but reads neither, so
     * route arguments never reach the screen.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LibraryScreen(
            navController = navController,
            innerPadding = innerPadding,
            authViewModel = authViewModel
        )
    }
}
