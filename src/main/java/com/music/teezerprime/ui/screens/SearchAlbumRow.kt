/*
 * Renders albums as a horizontally scrolling strip of 140dp-wide cards, each showing a cover, a
 * title and artist names. The constructor holds the album list, navigation controller, user id and
 * context. Invoking the instance inside a lazy list item builds the strip, and tapping a card
 * navigates to that album's screen. Covers load asynchronously through Coil.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Album

/** LazyRow of albums on the search screen. */
internal class SearchAlbumRow(
    private val albums: List<Album>,
    private val navController: NavController,
    private val userId: Long,
    private val context: Context
) {

    /**
     * Takes the LazyItemScope, so this is called from inside a lazy list item; the row scrolls
     * horizontally within that list.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items are given by position with no key, so each card is tied to its index in
            // albums; an empty list yields an empty row.
            items(
                count = albums.size
            ) { index ->
                val album = albums[index]
                // The whole column is the click target, and its 140dp width matches the cover so
                // the text lines stop at the same edge.
                Column(
                    modifier = Modifier
                        .width(140.dp)
                        .clickable {
                            // The route combines the card's albumId with the screen-level userId;
                            // for example, album 42 and user 7 give album/42/7.
                            navController.navigate("album/${album.albumId}/$userId")
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The same drawable serves as placeholder and error image, so a failed cover
                    // looks the same as one still loading.
                    val painter = rememberAsyncImagePainter(
                        ImageRequest.Builder(context)
                            .data(album.coverAlbum)
                            .error(R.drawable.ic_ppl)
                            .placeholder(R.drawable.ic_ppl)
                            .build()
                    )

                    // Crop fills the square frame without distortion by cutting off overflow, and
                    // the clip rounds its corners.
                    Image(
                        painter = painter,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(140.dp)
                            .clip(RoundedCornerShape(8.dp))
                    )

                    // A null title shows as an empty line, and a long title is cut to one line
                    // with an ellipsis.
                    Text(
                        text = album.albumTitle ?: "",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Names are joined with commas and a null name counts as empty, so artists A
                    // and null give "A, ". Only a null list shows Unknown, while an empty list
                    // gives an empty string. No overflow is set, so extra text is clipped rather
                    // than ellipsized.
                    Text(
                        text = album.artist?.joinToString(", ") { it.name ?: "" } ?: "Unknown",
                        color = AppColors.TextSecondary,
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
