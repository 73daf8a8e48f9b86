/*
 * Callback that marks a video fetch as in progress and then launches FetchAndPlayVideo in the
 * given scope. FetchAndPlayVideo clears the flag again when it succeeds or fails.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StartFetchAndPlay(
    private val scope: CoroutineScope,
    private val fetchingState: MutableState<Boolean>,
    private val viewModel: com.music.teezerprime.ui.viewmodel.SearchViewModel,
    private val video: com.music.teezerprime.data.model.VideoItem,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val navController: androidx.navigation.NavController
) : () -> Unit {
    override fun invoke() {
        // The flag is set synchronously before the launch, so later TryShowAdAndFetch calls return
        // early until the fetch clears it.
        fetchingState.value = true
        scope.launch {
            FetchAndPlayVideo(viewModel, video, playerManager, navController, fetchingState).invoke()
        }
    }
}
