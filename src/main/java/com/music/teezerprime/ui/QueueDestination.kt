package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.QueueScreen

/**
 * Content of the queue destination; only the navController is captured, and no route argument is
 * read.
 */
internal class QueueDestination(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C201@11222L42:TeezerApp.kt#8qa4rw")
        // Start and end share one check, so a trace event never stays open.
        if (isTraceInProgress()) {
            traceEventStart(-53046042, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:201)")
        }
        // 0 is passed instead of forwarding changed.
        QueueScreen(navController, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
