/*
 * Renders a horizontally scrolling strip of playlist cards as a single item of an enclosing lazy
 * list, using the playlists, NavController and Context given at construction. Invoking the
 * instance inside a LazyItemScope lays out one fixed-width card per playlist. Tapping a card
 * navigates to a route built from that playlist's id, and each cover is loaded asynchronously
 * through Coil with the stored Context. Null playlist fields fall back to defaults rather than
 * failing.
 */
package com.music.teezerprime.ui.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Playlist

// Composable item showing the playlists in a horizontal LazyRow
internal class SearchPlaylistsRow(
    private val playlists: List<Playlist>,
    private val navController: NavController,
    private val context: Context
) {
    /**
     * Builds the whole strip from the playlists list held by this instance; an empty list composes
     * an empty row.
     */
    @Composable
    operator fun invoke(receiver: LazyItemScope) {
        // The 12 dp gap is placed only between cards, not before the first card or after the last
        // one.
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // No keys are passed, so each card is identified by its position in the list; a null
            // playlistId still navigates, to the route "playlist/" with an empty id.
            items(playlists) { playlist ->
                Column(
                    modifier = Modifier
                        .width(140.dp)
                        .clickable { navController.navigate("playlist/${playlist.playlistId ?: ""}") }
                ) {
                    // One drawable serves as both the loading placeholder and the error fallback;
                    // the 140 dp square matches the card width and is cropped and clipped to 8 dp
                    // rounded corners.
                    Image(
                        painter = rememberAsyncImagePainter(
                            ImageRequest.Builder(context)
                                .data(playlist.playlistCover)
                                .error(R.drawable.ic_ppl)
                                .placeholder(R.drawable.ic_ppl)
                                .build()
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(140.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop
                    )
                    // A null name shows as an empty string, limited to one line.
                    Text(
                        text = playlist.playlistName ?: "",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1
                    )
                    // Falls back to a fixed owner name when userPlaylistName is null, so a null
                    // owner shows "par Teezer".
                    Text(
                        text = "par ${playlist.userPlaylistName ?: "Teezer"}",
                        color = AppColors.TextSecondary,
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
