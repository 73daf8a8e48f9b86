package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.ArtistFullDetailsResponse
import com.music.teezerprime.data.model.ArtistVideo
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.ArtistViewModel

/**
 * The clicked video's URL is fetched first, then each other video's; every queued track gets its
 * own video's URL as its previewUrl, which a video track plays. A video whose URL can't be had is
 * left out of the queue.
 */
internal suspend fun playArtistVideo(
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
    val videoId = video.videoId ?: ""
    val result = viewModel.getVideoPlaybackUrl(videoId)
    if (result.isSuccess) {
        val url = result.getOrThrow()
        // trackId is the videoId hash, so entries without an id all share one value. An empty
        // videosList makes artistTracks[0] throw.
        val artistTracks = videosList.mapNotNull { v ->
            val videoUrl = if (v == video) url
                else viewModel.getVideoPlaybackUrl(v.videoId ?: "").getOrNull() ?: return@mapNotNull null
            Track(
                trackId = (v.videoId ?: "").hashCode().toLong(),
                trackTitle = v.title ?: "Vidéo",
                artist = listOf(Artist(artistId, data.artist?.name ?: "Artiste")),
                trackCover = v.thumbnail ?: "",
                previewUrl = videoUrl,
                isVideo = true
            )
        }

        // Repli sur la première piste si aucun titre ne correspond
        val targetTrack = artistTracks.find { it.trackTitle == video.title } ?: artistTracks[0]
        playerManager.playTrack(targetTrack, artistTracks, playbackSource)
        isFetchingVideo.value = false
        navController.navigate("player")
    } else {
        // On failure only the loading flag is cleared, and the app stays on this screen.
        isFetchingVideo.value = false
    }
}
