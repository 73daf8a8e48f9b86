package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.screens.HomeScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

/**
 * Content of the home destination; padding, view model and player manager are fixed at
 * construction and passed as stored on every composition.
 */
internal class HomeDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel,
    private val playerManager: PlayerManager
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C162@7724L69:TeezerApp.kt#8qa4rw")
        // Start and end share one check, so events stay paired.
        if (isTraceInProgress()) {
            traceEventStart(-1994397351, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:162)")
        }
        // No route arguments are read; changed is not forwarded, 0 is passed instead.
        HomeScreen(navController, innerPadding, authViewModel, playerManager, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
