/*
 * Entry callback for playing a video. Unless a fetch is already running, it launches
 * ShowAdThenFetch, and control then passes through the ad manager to StartFetchAndPlay and
 * FetchAndPlayVideo.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TryShowAdAndFetch(
    private val activity: android.app.Activity?,
    private val scope: CoroutineScope,
    private val fetchingState: MutableState<Boolean>,
    private val viewModel: com.music.teezerprime.ui.viewmodel.SearchViewModel,
    private val video: com.music.teezerprime.data.model.VideoItem,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val navController: androidx.navigation.NavController
) : () -> Unit {
    override fun invoke() {
        // The flag only becomes true in StartFetchAndPlay, so calls made before the ad callback
        // fires are not blocked here.
        if (fetchingState.value) return

        // With a null activity nothing happens: no ad is shown and no fetch starts.
        if (activity != null) {
            scope.launch {
                ShowAdThenFetch(activity, scope, fetchingState, viewModel, video, playerManager, navController).invoke()
            }
        }
    }
}
