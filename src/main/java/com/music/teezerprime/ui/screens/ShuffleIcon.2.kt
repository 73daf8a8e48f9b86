package com.music.teezerprime.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.player.PlayerState

@Composable
internal fun ShuffleIcon(
    playerState: State<PlayerState>,
) {
    // Reading playerState.value here makes this composable recompose and retint when shuffle
    // toggles.
    Icon(
        painterResource(R.drawable.shuffle),
        null,
        tint = if (playerState.value.isShuffled) AppColors.primary else Color(0xFFB3B3B3)
    )
}
