package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.ui.viewmodel.LibraryViewModel

class PlaylistItemContent(
    private val items: List<Playlist>,
    private val viewModel: LibraryViewModel,
    private val trackId: Long,
    private val navController: NavController
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items; each row is bound to the playlist at that position.
        val playlist = items[index]
        PlaylistRowSimple(
            playlist = playlist,
            onClick = {
                viewModel.addTrackToPlaylist(
                    playlist.playlistId,
                    trackId,
                    NavigateAfterAddingTrack(navController)
                )
            }
        )
    }
}
