/*
 * Renders the queue screen for a navigation route, passing only the stored navigation controller
 * and ignoring the entry's arguments.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.QueueScreen

internal class QueueDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        QueueScreen(navController)
    }
}
