package com.music.teezerprime.ui.screens

import android.app.Activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.music.teezerprime.data.model.VideoItem
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.SearchViewModel

import kotlinx.coroutines.CoroutineScope

// Item content for the video search results
fun VideoItemContent(
    videos: List<VideoItem>,
    activity: Activity?,
    coroutineScope: CoroutineScope,
    viewModel: SearchViewModel,
    playerManager: PlayerManager,
    navController: NavController,
    isFetchingVideo: MutableState<Boolean>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val video = videos[index]
    VideoSearchResultItem(
        video   = video,
        // The ad comes first; the stream lookup and playback run only when it finishes.
        onClick = TryShowAdAndFetch(
            activity      = activity,
            scope         = coroutineScope,
            fetchingState = isFetchingVideo,
            viewModel     = viewModel,
            video         = video,
            playerManager = playerManager,
            navController = navController
        )
    )
}
