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
import com.music.teezerprime.ui.screens.AddToPlaylistScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

/**
 * Content of the add-to-playlist destination; padding and view model are fixed when the
 * destination is built and reused on every composition.
 */
internal class AddToPlaylistDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C189@10109L130:TeezerApp.kt#8qa4rw")
        // Start and end sit behind the same check, so they stay paired and neither runs when
        // tracing is off.
        if (isTraceInProgress()) {
            traceEventStart(-442913430, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:188)")
        }
        // No arguments, no "playlistId" key or unparsable text all fall back to 0L.
        val playlistId = backStackEntry.arguments?.getString("playlistId")?.toLongOrNull() ?: 0L
        // The changed flags are not forwarded; 0 is passed instead.
        AddToPlaylistScreen(navController, innerPadding, authViewModel, playlistId, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
