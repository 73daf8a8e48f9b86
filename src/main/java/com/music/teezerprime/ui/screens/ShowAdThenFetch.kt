/*
 * Asks the app-wide reward ad manager held on MainActivity to show an ad if one is needed. It
 * passes along a StartFetchAndPlay callback built from the same arguments, so the video fetch runs
 * through that callback.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState

import com.music.teezerprime.ui.MainActivity

import kotlinx.coroutines.CoroutineScope

class ShowAdThenFetch(
    private val activity: android.app.Activity,
    private val scope: CoroutineScope,
    private val fetchingState: MutableState<Boolean>,
    private val viewModel: com.music.teezerprime.ui.viewmodel.SearchViewModel,
    private val video: com.music.teezerprime.data.model.VideoItem,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val navController: androidx.navigation.NavController
) {
    suspend fun invoke() {
        // This method only hands over the callback; the fetch starts whenever showAdIfNecessary
        // invokes it.
        MainActivity.rewardAdsManager.showAdIfNecessary(
            activity,
            StartFetchAndPlay(scope, fetchingState, viewModel, video, playerManager, navController)
        )
    }
}
