/*
 * Renders PlaylistScreen as a composable navigation destination, forwarding a controller, padding
 * and AuthViewModel all fixed at construction.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.PlaylistScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class PlaylistDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // No route arguments are read; all three inputs come from the constructor.
        PlaylistScreen(
            navController = navController,
            innerPadding = innerPadding,
            authViewModel = authViewModel
        )
    }
}
