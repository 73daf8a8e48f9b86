package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.ArtistScreen

/**
 * Content of the artist destination; it reads the ids from the back stack entry on each
 * composition and hands them to ArtistScreen.
 */
internal class ArtistDestination(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry, composer: Composer, changed: Int): Unit {
        sourceInformation(composer, "C185@9796L86:TeezerApp.kt#8qa4rw")
        if (isTraceInProgress()) {
            traceEventStart(-439700416, changed, -1, "com.music.teezerprime.ui.TeezerApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TeezerApp.kt:183)")
        }
        // A missing bundle, missing key, non-numeric text or a value outside Long range all give
        // 0L: "42" gives 42L, "x" gives 0L.
        val artistId = backStackEntry.arguments?.getString("artistId")?.toLongOrNull() ?: 0L
        // Both ids are Long, so swapping them still compiles.
        val userId = backStackEntry.arguments?.getString("userId")?.toLongOrNull() ?: 0L
        // Mask 8: the fourth parameter takes its default value
        ArtistScreen(navController, artistId, userId, null, composer, 0, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
