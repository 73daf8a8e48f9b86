/*
 * Renders GeneratingDailyMixScreen as a navigation destination, forwarding the NavHostController
 * and AuthViewModel captured at construction, so the screen works with the exact view model
 * instance the caller supplied.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.GeneratingDailyMixScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class GeneratingDailyMixDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // No route arguments are read; everything the screen gets comes from the constructor.
        GeneratingDailyMixScreen(navController = navController, authViewModel = authViewModel)
    }
}
