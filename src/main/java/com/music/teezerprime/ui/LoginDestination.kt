/*
 * Renders the login screen for a navigation route, forwarding the stored controller and auth view
 * model. The back-stack entry's arguments are never read, so the screen depends only on those two
 * constructor values.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.LoginScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class LoginDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        LoginScreen(navController, authViewModel)
    }
}
