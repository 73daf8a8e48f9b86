/*
 * Handles a tap on an artist video. The tap is ignored while isFetchingVideo is true or when no
 * Activity is available. Otherwise a coroutine is launched that runs the ad step and then
 * playback.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.music.teezerprime.data.model.ArtistFullDetailsResponse
import com.music.teezerprime.data.model.ArtistVideo
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.ArtistViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun onArtistVideoClick(
    activity: Activity?,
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
    // startArtistVideoPlayback sets the flag to true and playArtistVideo clears it, so taps are
    // dropped while the flag is set. A null activity also drops the tap, because the ad step needs
    // one.
    if (!isFetchingVideo.value && activity != null) {
        // showAdThenPlayArtistVideo is a suspend function, so it needs a coroutine. This function
        // itself returns at once.
        scope.launch {
            showAdThenPlayArtistVideo(activity, scope, viewModel, video, videosList, playerManager, playbackSource, navController, artistId, data, isFetchingVideo)
        }
    }
}
