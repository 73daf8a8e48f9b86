/*
 * Draws the shuffle icon, tinted with the app's primary color while the player is shuffled.
 * ShuffleIcon uses white when shuffle is off and a fixed 24 dp size. PlaylistShuffleIconContent
 * uses grey when off and keeps the icon's default size.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.player.PlayerState

internal class ShuffleIcon(private val playerState: State<PlayerState>) {
    @Composable
    operator fun invoke() {
        // Reading playerState.value here redraws the tint whenever the player state changes.
        Icon(
            painter = painterResource(R.drawable.shuffle),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (playerState.value.isShuffled) AppColors.primary
                    else Color.White
        )
    }
}

// The playlist screen's shuffle icon (PlaylistHeaderItem): grey B3B3B3 while shuffle is off.
@Composable
internal fun PlaylistShuffleIconContent(
    playerState: State<PlayerState>,
) {
    Icon(
        painterResource(R.drawable.shuffle),
        null,
        tint = if (playerState.value.isShuffled) AppColors.primary else Color(0xFFB3B3B3)
    )
}
