/*
 * Draws the full-width artist header as one lazy list item: a 300 dp box stacks, in drawing order,
 * the cropped artist picture, a darkening gradient, a back button and the artist name. Later
 * children paint over earlier ones, so the gradient covers the picture but stays below the
 * controls and text. Picture and name both come from the nullable artist in the response, with an
 * empty name when it is absent. The back button pops the back stack of the given navigation
 * controller.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.data.model.ArtistFullDetailsResponse

// ── Header d'artiste en largeur entière ───────────────────────────────────────
internal class ArtistHeaderItem(
    private val response: ArtistFullDetailsResponse,
    private val controller: NavController
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Top-start alignment places the back button in the corner, while the name overrides it
        // with its own bottom-start alignment.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Image full-bleed
            Image(
                painter = rememberAsyncImagePainter(response.artist?.pictureXl),
                contentDescription = response.artist?.name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // startY is in pixels, so above 400 px the overlay stays transparent and below it the
            // fill ramps toward the opaque dark color, fading the lower part of the picture.
            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(colors = listOf(Color.Transparent, Color(0xFF121212)), startY = 400f)))

            // Bouton retour
            IconButton(
                onClick = { controller.popBackStack() },
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(8.dp)
            ) {
                // The content description lets accessibility services announce this button, since
                // the icon has no visible text.
                Icon(Icons.Rounded.ArrowBack, "Retour", tint = Color.White)
            }

            // Nom d'artiste en gros en bas
            Text(
                text = response.artist?.name ?: "",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp),
                color = Color.White,
                fontSize = 48.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
