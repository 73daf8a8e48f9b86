/*
 * Turns a back-stack entry into the artist screen by reading the artist and user ids from its
 * string arguments and handing them to ArtistScreen with the stored controller.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.ArtistScreen

internal class ArtistDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Each id falls back to 0 on its own when it is absent or not a valid Long.
        val artistId = backStackEntry.arguments?.getString("artistId")?.toLongOrNull() ?: 0L
        val userId = backStackEntry.arguments?.getString("userId")?.toLongOrNull() ?: 0L
        ArtistScreen(navController, artistId, userId)
    }
}
