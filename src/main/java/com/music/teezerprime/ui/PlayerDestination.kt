/*
 * Renders the player screen for a navigation route with the controller and auth view model given
 * at construction, and reads no route arguments from the back-stack entry.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.PlayerScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class PlayerDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        PlayerScreen(navController, authViewModel)
    }
}
