/*
 * Shows a horizontally scrolling list of artists, each as a column with a cropped circular picture
 * above a centered white name. The class takes the artist list, navigation controller, user id and
 * Context when it is built, and calling it from a lazy list item draws the row. Coil loads each
 * picture, using the stored Context to build the request. Clicks are handled by an
 * ArtistNavigateAction created for each artist.
 */
package com.music.teezerprime.ui.screens

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.music.teezerprime.R
import com.music.teezerprime.data.model.Artist

/**
 * One horizontal row of 120 dp circular artist tiles. Clicking a tile opens the artist screen,
 * artist/<id>/<userId>.
 */
internal class ArtistRowItem(
    private val artists: List<Artist>,
    private val navController: NavController,
    private val userId: Long,
    private val context: Context,
) {
    /**
     * Because invoke is an operator, callers can use an instance as if it were a composable
     * function, but only inside a lazy list item, since it needs a LazyItemScope.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Each tile takes 120 dp plus a 12 dp gap, so 132 dp in all; on a 360 dp wide screen about
        // two and three-quarter tiles are visible before scrolling.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // No key is given, so Compose tracks tiles by position, and reordering the list
            // recomposes tiles by index.
            items(artists) { artist ->
                Column(
                    modifier = Modifier
                        .width(120.dp)
                        .clickable(onClick = ArtistNavigateAction(navController, artist, userId)),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Falls back to the profile picture when no large picture is available
                    Image(
                        painter = rememberAsyncImagePainter(
                            ImageRequest.Builder(context)
                                .data(artist.pictureXl ?: artist.artisteProfile)
                                .error(R.drawable.ic_ppl)
                                .placeholder(R.drawable.ic_ppl)
                                .build()
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(120.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                    // Puts 8 dp of space between the picture and the name.
                    Spacer(Modifier.height(8.dp))
                    // A null name shows as empty text, so the tile keeps its picture and spacing.
                    // No maxLines is set, so a long name wraps within the 120 dp width.
                    Text(
                        artist.name ?: "",
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
