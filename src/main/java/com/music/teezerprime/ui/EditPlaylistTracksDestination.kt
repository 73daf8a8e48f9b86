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
import com.music.teezerprime.ui.screens.EditPlaylistTracksScreen

/**
 * Content of the playlist track editor; both ids come from route arguments, and padding is fixed
 * at construction.
 */
internal class EditPlaylistTracksDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C198@10923L126:TeezerApp.kt#8qa4rw")
        // Start and end share one check, keeping trace events paired.
        if (isTraceInProgress()) {
            traceEventStart(1899503912, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:196)")
        }
        // Each id is parsed on its own, so one bad value becomes 0L while the other keeps its
        // number.
        val playlistId = backStackEntry.arguments?.getString("playlistId")?.toLongOrNull() ?: 0L
        val userId = backStackEntry.arguments?.getString("userId")?.toLongOrNull() ?: 0L
        // playlistId precedes userId; both are Long, so a swap would still compile.
        EditPlaylistTracksScreen(navController, innerPadding, playlistId, userId, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
