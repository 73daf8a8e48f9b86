/*
 * Marks a video fetch as in progress and then launches it. The flag goes true before
 * playArtistVideo runs, and that function clears it when it finishes.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.music.teezerprime.data.model.ArtistFullDetailsResponse
import com.music.teezerprime.data.model.ArtistVideo
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.ArtistViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun startArtistVideoPlayback(
    scope: CoroutineScope,
    viewModel: ArtistViewModel,
    video: ArtistVideo,
    videosList: List<ArtistVideo>,
    playerManager: PlayerManager,
    playbackSource: PlaybackSource,
    navController: NavController,
    artistId: Long,
    data: ArtistFullDetailsResponse,
    isFetchingVideo: MutableState<Boolean>
) {
    // The flag is set synchronously before the launch, so onArtistVideoClick ignores further taps
    // even before the coroutine starts.
    isFetchingVideo.value = true
    // launch returns immediately. The URL lookups, the queueing and the navigation to the player
    // all run later in the scope's coroutine.
    scope.launch {
        playArtistVideo(viewModel, video, videosList, playerManager, playbackSource, navController, artistId, data, isFetchingVideo)
    }
}
