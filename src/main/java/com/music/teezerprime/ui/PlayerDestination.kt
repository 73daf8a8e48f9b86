package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.PlayerScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

/**
 * Content of the player destination; it takes nothing from the route, so every entry shows the
 * same screen state source.
 */
internal class PlayerDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C200@11107L74:TeezerApp.kt#8qa4rw")
        // Start and end share one check, so events stay paired.
        if (isTraceInProgress()) {
            traceEventStart(-1224254713, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:200)")
        }
        // backStackEntry is not read; any route arguments are ignored here.
        PlayerScreen(navController, authViewModel, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
