/*
 * Navigates to the playlist/<playlistId> route when invoked, usable wherever a no-argument click
 * callback is expected.
 */
package com.music.teezerprime.ui.screens

import androidx.navigation.NavController
import com.music.teezerprime.data.model.Playlist

internal class PlaylistClick(private val navController: NavController, private val pl: Playlist) : () -> Unit {
    override fun invoke() {
        navController.navigate("playlist/${pl.playlistId}")
    }
}
