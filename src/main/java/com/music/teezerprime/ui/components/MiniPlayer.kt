/*
 * Collects PlayerManager's state as Compose state and redraws the reduced player bar on every
 * change: cover, title, artists and a play or pause button, on a background tinted from the
 * artwork. A tap on the bar opens the full player; only the button calls back into PlayerManager.
 */
package com.music.teezerprime.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.screens.TrackCoverContent

/**
 * Barre de lecture réduite : piste en cours et lecture/pause ; un appui ouvre le lecteur.
 * Rien n'est affiché tant qu'aucune piste n'est chargée.
 */
@Composable
fun MiniPlayer(
    playerManager: PlayerManager,
    onNavigateToPlayer: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Subscribes while the composable is shown; every new state triggers a recomposition.
    val playerState by playerManager.playerState.collectAsState()
    val track = playerState.currentTrack ?: return

    // Tinted with the artwork's dominant colour once the palette is known
    val background = playerState.dominantColor
        ?.let { Color(it).copy(alpha = 0.6f).compositeOver(Color(0xFF1E1E1E)) }
        ?: Color(0xFF1E1E1E)

    // Modifier order matters: the outer horizontal padding acts as a margin outside the rounded
    // clip, clip comes before background and clickable so both keep the corners, and the last
    // padding lies inside the tappable area. The tint puts the artwork colour at 60% over #1E1E1E:
    // pure red 0xFFFF0000 gives about #A50C0C.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .clickable(onClick = onNavigateToPlayer)
            .testTag("mini_player")
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(6.dp))
        ) {
            // TrackCoverContent returns a composable that is invoked at once, inside a 44dp box
            // with 6dp rounded corners.
            TrackCoverContent(track)()
        }

        Spacer(modifier = Modifier.width(12.dp))

        // Takes all the width left beside the button, so long titles are cut with an ellipsis
        // instead of pushing the button away.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = track.trackTitle,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A null artist list shows "Artiste inconnu", but an empty list shows an empty line,
            // and a nameless artist adds an empty name: A plus one nameless gives "A, ".
            Text(
                text = track.artist?.joinToString(", ") { it.name ?: "" } ?: "Artiste inconnu",
                color = AppColors.TextSecondary,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Uses isPlaying from the latest composition to choose between pause and resume.
        IconButton(onClick = { if (playerState.isPlaying) playerManager.pause() else playerManager.resume() }) {
            Icon(
                imageVector = if (playerState.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                contentDescription = if (playerState.isPlaying) "Pause" else "Lecture",
                tint = Color.White
            )
        }
    }
}
