/*
 * Turns a back-stack entry into the playlist track editor. It parses the playlist and user ids
 * from the entry's arguments and passes them, with the stored controller and inner padding, to
 * EditPlaylistTracksScreen.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.EditPlaylistTracksScreen

internal class EditPlaylistTracksDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both ids default to 0 when missing or unparsable, so "7x" becomes 0L.
        val playlistId = backStackEntry.arguments?.getString("playlistId")?.toLongOrNull() ?: 0L
        val userId = backStackEntry.arguments?.getString("userId")?.toLongOrNull() ?: 0L
        EditPlaylistTracksScreen(navController, innerPadding, playlistId, userId)
    }
}
