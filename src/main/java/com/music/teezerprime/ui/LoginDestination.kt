package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.LoginScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

/**
 * Content of the login destination; the same AuthViewModel instance is passed on every
 * composition, so its state outlives recomposition.
 */
internal class LoginDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C159@7469L41:TeezerApp.kt#8qa4rw")
        // Start and end share one check, keeping events paired.
        if (isTraceInProgress()) {
            traceEventStart(-1213056068, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:159)")
        }
        // The last argument 0 means no parameter takes its default.
        LoginScreen(navController, authViewModel, composer, 0, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
