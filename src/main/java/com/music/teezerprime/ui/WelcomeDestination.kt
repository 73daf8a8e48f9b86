/*
 * Renders WelcomeScreen as a composable navigation destination, handing it the NavHostController
 * captured at construction; no route arguments are read from the back-stack entry.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.WelcomeScreen

internal class WelcomeDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        WelcomeScreen(navController = navController)
    }
}
