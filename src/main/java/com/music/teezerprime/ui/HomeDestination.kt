/*
 * Renders the home screen for a navigation route, forwarding the controller, inner padding, auth
 * view model and player manager fixed at construction. No route arguments are read, so every
 * composition passes the same four dependencies.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.screens.HomeScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class HomeDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel,
    private val playerManager: PlayerManager
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        HomeScreen(navController, innerPadding, authViewModel, playerManager)
    }
}
