/*
 * Shows a waiting screen while a daily mix is requested for the current user, then moves on to the
 * home route. GeneratingDailyMixScreen reads the user from AuthViewModel and the artist list and
 * selection from SelectArtistsViewModel, then draws up to five overlapping artist pictures. A
 * single effect keyed on the user id drives the timeline: after 2.5 s it changes the status text
 * and shows LoadingDots, calls createDailyMix, waits 20 s, and navigates to "home". Any failure
 * other than cancellation goes home at once. LoadingDots pulses three white dots, each starting at
 * a different offset.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.constants.ServerSettings
import com.music.teezerprime.data.api.MusicApi
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Composable
fun GeneratingDailyMixScreen(
    navController: NavController,
    authViewModel: AuthViewModel,
    selectArtistsViewModel: SelectArtistsViewModel = sharedSelectArtistsViewModel()
) {
    val user by authViewModel.user.collectAsState()
    // With no signed-in user the id falls back to 0L, and that value is still passed to
    // createDailyMix.
    val userId = user?.id ?: 0L

    val topArtists by selectArtistsViewModel.topArtists.collectAsState()
    val selectedIds by selectArtistsViewModel.selectedIds.collectAsState()

    // Recomputed only when the artist list or the selection changes. It keeps topArtists order,
    // prefers pictureMedium over picture, skips artists with neither, and stops at five.
    val circlePictures = remember(topArtists, selectedIds) {
        topArtists
            .filter { selectedIds.contains(it.id) }
            .mapNotNull { it.pictureMedium ?: it.picture }
            .take(5)
    }

    var statusText by remember { mutableStateOf("Bon choix !") }
    var showDots by remember { mutableStateOf(false) }

    // Keyed on userId, so a new id cancels the running sequence and restarts it from the 2.5 s
    // delay. Leaving the screen also cancels it.
    LaunchedEffect(userId) {
        delay(2500)
        statusText = "Recherche de musique en cours..."
        showDots = true

        try {
            // A fresh Retrofit client is built each time the effect runs, with its base URL taken
            // through ServerSettings.url.
            val api = Retrofit.Builder()
                .baseUrl(ServerSettings.url("https://api.dailymix.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MusicApi::class.java)

            api.createDailyMix(userId)
            // The 20 s wait starts only after createDailyMix has returned, so the total time here
            // is about 22.5 s plus the request.
            delay(20000)
            // popUpTo with inclusive removes "splash" and everything above it from the back stack,
            // so pressing back from home does not return here.
            navController.navigate("home") { popUpTo("splash") { inclusive = true } }

        } catch (e: Exception) {
            // A cancelled wait (a new user id, the screen left) ends here; any failure still leads
            // home, without the 20 s wait.
            if (e is CancellationException) throw e
            navController.navigate("home") { popUpTo("splash") { inclusive = true } }
        }

    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0B0F)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.height(100.dp),
            contentAlignment = Alignment.Center
        ) {
            // Example with five pictures: size*22 = 110, so the x offsets are -110, -65, -20, 25
            // and 70 dp. Each step of 45 dp is narrower than the 85 dp image, so neighbours
            // overlap by 40 dp. Later pictures draw on top, and the border in the background
            // colour separates them.
            circlePictures.forEachIndexed { index, url ->
                Image(
                    painter = rememberAsyncImagePainter(model = url),
                    contentDescription = null,
                    // Overlap the pictures horizontally around the center
                    modifier = Modifier
                        .offset(x = (index * 45 - circlePictures.size * 22).dp, y = 0.dp)
                        .size(85.dp)
                        .clip(CircleShape)
                        .border(3.dp, Color(0xFF0B0B0F), CircleShape)
                        .testTag("daily_mix_picture"),
                    contentScale = ContentScale.Crop
                )
            }
        }

        Spacer(modifier = Modifier.height(60.dp))

        // Stays false until the first 2.5 s delay has passed, so only the "Bon choix !" text shows
        // before then.
        if (showDots) {
            LoadingDots()
            Spacer(modifier = Modifier.height(24.dp))
        }

        Text(
            text = statusText,
            color = Color.White,
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun LoadingDots() {
    val infiniteTransition = rememberInfiniteTransition()

    @Composable
    fun animateDot(delayMillis: Int): Float {
        // Alpha runs from 0.2 to 1 over 600 ms, then reverses back, repeating forever. delayMillis
        // sets when each dot begins.
        return infiniteTransition.animateFloat(
            initialValue = 0.2f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 600, delayMillis = delayMillis, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        ).value
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Start offsets of 0, 150 and 300 ms make the dots brighten one after another. The name
        // delay shadows the imported coroutine delay inside this block.
        listOf(0, 150, 300).forEach { delay ->
            val alpha = animateDot(delay)
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = alpha))
            )
        }
    }
}
