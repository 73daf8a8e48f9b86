/*
 * Shows a track's artwork, loaded asynchronously through Coil, filling the parent's bounds and
 * cropping what overflows.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.data.model.Track

internal class TrackCoverContent(private val track: Track) {
    @Composable
    operator fun invoke() {
        // Prefer the album cover, fall back to the track's own cover
        val cover = track.album?.coverAlbum ?: track.trackCover
        // The track title serves as the image's accessibility description, and Crop fills the box
        // and cuts whatever extends past it.
        Image(
            painter = rememberAsyncImagePainter(cover),
            contentDescription = track.trackTitle,
            modifier = Modifier
                .fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
    }
}
