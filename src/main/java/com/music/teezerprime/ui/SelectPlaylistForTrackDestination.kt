package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.SelectPlaylistForTrackScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

/**
 * Content of the destination that picks a playlist for one track; only the track id comes from the
 * route.
 */
internal class SelectPlaylistForTrackDestination(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C193@10467L109:TeezerApp.kt#8qa4rw")
        // Start and end share one check, so a trace event is never left open.
        if (isTraceInProgress()) {
            traceEventStart(728295241, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:192)")
        }
        // Unparsable text, including values past Long.MAX_VALUE such as "9223372036854775808",
        // yields 0L rather than throwing.
        val trackId = backStackEntry.arguments?.getString("trackId")?.toLongOrNull() ?: 0L
        // Mask 8: the fourth parameter takes its default value
        SelectPlaylistForTrackScreen(navController, trackId, authViewModel, null, composer, 0, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
