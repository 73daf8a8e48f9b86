/*
 * Renders one playlist as a fixed-width card whose cover Coil loads asynchronously, with the same
 * bundled drawable shown while loading and on failure; the click handler comes from PlaylistClick.
 */
package com.music.teezerprime.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.ui.screens.PlaylistClick

/**
 * A 140dp playlist card (cover, name, owner); a click opens playlist/<id>.
 */
@Composable
fun PlaylistCard(playlist: Playlist, navController: NavController) {
    // Read from the composition because ImageRequest.Builder needs a Context.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .width(140.dp)
            .clickable(onClick = PlaylistClick(navController, playlist))
    ) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(playlist.playlistCover)
                    .error(R.drawable.ic_ppl)
                    .placeholder(R.drawable.ic_ppl)
                    .build()
            ),
            contentDescription = playlist.playlistName,
            modifier = Modifier
                .size(140.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Text(
            text = playlist.playlistName ?: "",
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
        Text(
            text = "par ${playlist.userPlaylistName ?: "Teezer"}",
            color = AppColors.TextSecondary,
            fontSize = 12.sp,
            maxLines = 1
        )
    }
}
