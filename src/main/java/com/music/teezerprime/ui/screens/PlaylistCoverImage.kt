/*
 * Draws an image that Coil loads asynchronously from coverCard, filling the parent and cropping to
 * keep the aspect ratio; with no content description it is treated as decorative.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.layout.ContentScale
import coil.compose.rememberAsyncImagePainter

@Composable
internal fun PlaylistCoverImage(
    coverCard: String?,
) {
    Image(
        painter = rememberAsyncImagePainter(coverCard),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
