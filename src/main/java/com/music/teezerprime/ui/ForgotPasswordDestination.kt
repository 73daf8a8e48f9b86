package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.ForgotPasswordScreen

/**
 * Content of the forgot-password destination; it needs only the navController and reads no route
 * arguments.
 */
internal class ForgotPasswordDestination(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C161@7649L35:TeezerApp.kt#8qa4rw")
        // Start and end share one check, so events stay paired.
        if (isTraceInProgress()) {
            traceEventStart(1129361274, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:161)")
        }
        // 0 is passed instead of forwarding changed.
        ForgotPasswordScreen(navController, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
