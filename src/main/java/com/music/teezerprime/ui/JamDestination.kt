/*
 * Renders JamScreen as a composable navigation destination, passing along the NavHostController
 * and AuthViewModel fixed at construction; nothing is taken from the back-stack entry's arguments.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.JamScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class JamDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both dependencies are passed by name.
        JamScreen(navController = navController, authViewModel = authViewModel)
    }
}
