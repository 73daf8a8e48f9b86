package com.music.teezerprime.ui.screens

import android.content.Context
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.utils.ImageUtils

// Builds a grid image from the covers of the first four tracks and uploads it as the playlist cover.
internal suspend fun uploadPlaylistCover(
    playlistTracks: List<Track>,
    context: Context,
    setIsUploading: (Boolean) -> Unit,
    setUploadedCoverUrl: (String) -> Unit
) {
    setIsUploading(true)
    // Album cover wins over the track's own cover; null or empty URLs are dropped, so the grid may
    // get fewer than four images.
    val covers = playlistTracks.take(4).map { it.album?.coverAlbum ?: it.trackCover }.filterNotNull().filter { it.isNotEmpty() }
    val gridFile = ImageUtils.createGridImage(covers, context)
    if (gridFile == null) { setIsUploading(false); return }
    val url = ImageUtils.uploadImage(gridFile)
    if (url != null) setUploadedCoverUrl(url)
    setIsUploading(false)
}
