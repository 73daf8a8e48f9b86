/*
 * Renders SelectArtistsScreen as a navigation destination, forwarding the NavHostController and
 * AuthViewModel captured at construction so the screen receives the exact instances its caller
 * supplied.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.SelectArtistsScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class SelectArtistsDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // No route arguments are read from the back-stack entry.
        SelectArtistsScreen(navController = navController, authViewModel = authViewModel)
    }
}
