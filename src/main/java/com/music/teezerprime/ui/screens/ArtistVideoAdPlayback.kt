/*
 * Puts a reward-ad step before artist video playback. The ad manager held on MainActivity receives
 * the activity and a callback, and playback is started only from inside that callback.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.music.teezerprime.data.model.ArtistFullDetailsResponse
import com.music.teezerprime.data.model.ArtistVideo
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.viewmodel.ArtistViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * All arguments except the activity pass through unchanged to startArtistVideoPlayback.
 */
internal suspend fun showAdThenPlayArtistVideo(
    activity: Activity,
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
    // showAdIfNecessary decides whether an ad is shown and when the callback runs.
    MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
        // The caller's scope is passed on, so the fetch launched later belongs to that scope
        // rather than to this coroutine.
        startArtistVideoPlayback(scope, viewModel, video, videosList, playerManager, playbackSource, navController, artistId, data, isFetchingVideo)
    }
}
