/*
 * Renders PremiumIntroScreen as a navigation destination, passing the NavHostController and the
 * PaddingValues captured at construction.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.PremiumIntroScreen

internal class PremiumIntroDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // No route arguments are read.
        PremiumIntroScreen(navController = navController, innerPadding = innerPadding)
    }
}
