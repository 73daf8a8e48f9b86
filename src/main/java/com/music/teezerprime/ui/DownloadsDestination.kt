/*
 * Renders DownloadsScreen as a composable navigation destination, handing it the NavHostController
 * captured at construction; no route arguments are read from the back-stack entry.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.DownloadsScreen

internal class DownloadsDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The screen receives the same controller instance on every recomposition.
        DownloadsScreen(navController = navController)
    }
}
