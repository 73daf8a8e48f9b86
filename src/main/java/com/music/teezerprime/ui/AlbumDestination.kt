/*
 * Turns a navigation back-stack entry into an AlbumScreen: invoke reads albumId and userId from
 * the entry's arguments with getString, parses each to Long, and passes both with the held
 * controller.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.AlbumScreen

internal class AlbumDestination(
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Missing or non-numeric route arguments fall back to 0
        val albumId = backStackEntry.arguments?.getString("albumId")?.toLongOrNull() ?: 0L
        // toLongOrNull also rejects values beyond Long range, so "9223372036854775808" yields 0L
        // like an absent userId.
        val userId = backStackEntry.arguments?.getString("userId")?.toLongOrNull() ?: 0L
        AlbumScreen(
            navController = navController,
            albumId = albumId,
            userId = userId
        )
    }
}
