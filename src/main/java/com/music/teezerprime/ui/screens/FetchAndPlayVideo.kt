/*
 * Gets a playable stream URL for a video from the search view model, wraps it as a one-item video
 * track, starts that track on the player and then navigates to the player route. The shared
 * fetching flag, which StartFetchAndPlay sets to true, is cleared on both success and failure, so
 * TryShowAdAndFetch accepts a new request once this finishes.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState

class FetchAndPlayVideo(
    private val viewModel: com.music.teezerprime.ui.viewmodel.SearchViewModel,
    private val video: com.music.teezerprime.data.model.VideoItem,
    private val playerManager: com.music.teezerprime.player.PlayerManager,
    private val navController: androidx.navigation.NavController,
    private val fetchingState: MutableState<Boolean>
) {
    suspend fun invoke() {
        val result = viewModel.getVideoPlaybackUrl(
            video.id
        )

        if (result.isSuccess) {
            val streamUrl = result.getOrThrow()

            // Wrap the video as a single streamed track: a video track plays its previewUrl
            val dummyTrack = com.music.teezerprime.data.model.Track(
                trackId = video.id.hashCode().toLong(),
                trackTitle = video.title,
                artist = video.artists?.map { name ->
                    com.music.teezerprime.data.model.Artist(
                        id = 0,
                        name = name
                    )
                },
                trackCover = video.thumbnail,
                previewUrl = streamUrl,
                isVideo = true
            )

            // The track is passed both as the item to play and as the only entry in the list.
            playerManager.playTrack(dummyTrack, listOf(dummyTrack))
            fetchingState.value = false
            navController.navigate("player")
        }

        // On failure nothing plays and there is no navigation; only the flag is reset.
        if (result.isFailure) {
            fetchingState.value = false
        }
    }
}
