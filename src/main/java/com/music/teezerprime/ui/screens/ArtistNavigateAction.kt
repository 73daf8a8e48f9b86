/*
 * Wraps navigation to one artist's screen as a no-argument callback whose route is built from
 * artist.id and userId.
 */
package com.music.teezerprime.ui.screens

import androidx.navigation.NavController
import com.music.teezerprime.data.model.Artist

internal class ArtistNavigateAction(
    private val navController: NavController,
    private val artist: Artist,
    private val userId: Long
) : () -> Unit {
    override fun invoke() {
        navController.navigate("artist/${artist.id}/$userId")
    }
}
