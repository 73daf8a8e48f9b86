/*
 * Draws the now-playing screen from PlayerManager's playerState flow: top bar, a video surface or
 * the cover, title and artists, favourite, progress with seek, transport controls and a Bluetooth
 * output indicator. Every button calls PlayerManager directly, and the screen redraws from the
 * next state the flow emits. Only the favourite flag and the Bluetooth flag are held locally. A
 * DisposableEffect watches audio device changes while the screen is shown and recomputes the
 * Bluetooth flag from the full list of outputs. formatPlayerTime turns millisecond values into
 * minutes and seconds.
 */
package com.music.teezerprime.ui.screens

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.RepeatMode
import com.music.teezerprime.ui.components.AlbumProgressBar
import com.music.teezerprime.ui.viewmodel.AuthViewModel

/**
 * Écran lecteur : pochette (ou vidéo), titre, progression, commandes, favori et file d'attente.
 *
 * @param navController Gestionnaire de navigation.
 * @param authViewModel Utilisateur connecté (le favori passe par le lecteur, qui connaît son id).
 */
@Composable
fun PlayerScreen(navController: NavController, authViewModel: AuthViewModel) {
    val context = LocalContext.current
    // remember fetches the shared PlayerManager once when the screen enters composition, not on
    // every recomposition.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    // Kept as State: ShuffleIcon reads it itself
    val playerStateDelegate = playerManager.playerState.collectAsState()
    // A snapshot taken at this composition; lambdas below that read it, such as play/pause, act on
    // the value from the last recomposition.
    val playerState = playerStateDelegate.value

    // Starts from the outputs present at first composition; the device callback below keeps it
    // current.
    val isBluetoothConnected = remember { mutableStateOf(isBluetoothAudioConnected(context)) }
    // Keyed on Unit, so the callback is registered once when the screen enters composition and
    // always unregistered in onDispose when it leaves.
    DisposableEffect(Unit) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val callback = object : AudioDeviceCallback() {
            // The whole output list is checked again instead of addedDevices, so the flag stays
            // right when one of several Bluetooth outputs comes or goes.
            override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
                isBluetoothConnected.value = isBluetoothAudioConnected(context)
            }

            override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
                isBluetoothConnected.value = isBluetoothAudioConnected(context)
            }
        }
        audioManager.registerAudioDeviceCallback(callback, null)
        onDispose { audioManager.unregisterAudioDeviceCallback(callback) }
    }

    val track = playerState.currentTrack
    // Favourite state of the track on screen, set again when another track comes up
    val isFavorite = remember(track?.trackId, track?.isFavorite) {
        // The toggle goes through the player; when the state brings a new isFavorite for this
        // track, the changed key rebuilds this value from it.
        mutableStateOf(track?.isFavorite == true)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        playerState.palettePrimary?.let { Color(it) } ?: Color(0xFF1A1A1A),
                        AppColors.background
                    )
                )
            )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Barre du haut : retour, source, file d'attente
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back pops this screen off the back stack instead of navigating to a route.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Retour", tint = Color.White)
                }
                // A null playback source shows "En lecture".
                Text(
                    text = playerState.playbackSource?.name ?: "En lecture",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                )
                IconButton(onClick = { navController.navigate("queue") }) {
                    Icon(Icons.AutoMirrored.Filled.QueueMusic, contentDescription = "File d'attente", tint = Color.White)
                }
            }

            // With no current track, only the top bar and this message are drawn.
            if (track == null) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Aucun titre en lecture", color = AppColors.TextSecondary)
                }
            } else {
                Spacer(modifier = Modifier.height(24.dp))

                // Pochette, ou l'image de la vidéo
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black)
                ) {
                    // A video track gets the player's video surface; any other track gets its
                    // cover.
                    if (track.isVideo) {
                        PlayerVideoSurface(playerManager)
                    } else {
                        TrackCoverContent(track)()
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Titre, artistes et favori
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = track.trackTitle,
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Null names become empty strings and a null list shows "Artiste inconnu";
                        // e.g. artists A and B give "A, B".
                        Text(
                            text = track.artist?.joinToString(", ") { it.name ?: "" } ?: "Artiste inconnu",
                            color = AppColors.TextSecondary,
                            fontSize = 15.sp,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // Through the player, so its track and queue keep the server's answer
                    IconButton(onClick = { playerManager.toggleCurrentTrackFavorite() }) {
                        Icon(
                            imageVector = if (isFavorite.value) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                            contentDescription = if (isFavorite.value) "Retirer des favoris" else "Ajouter aux favoris",
                            tint = if (isFavorite.value) AppColors.primary else Color.White
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Progression : position/durée en ms ; durée de la piste tant que le lecteur ne l'a pas donnée
                val durationMs = if (playerState.duration > 0) playerState.duration
                    else (track.duration ?: 0) * 1000L
                // E.g. with no duration from the player yet and a 180 s track, durationMs is
                // 180000; position 45000 then gives progress 0.25, and a tap at 0.5 seeks to 90000
                // ms. A zero duration gives progress 0 instead of a division by zero.
                AlbumProgressBar(
                    progress = if (durationMs > 0) playerState.position.toFloat() / durationMs else 0f,
                    modifier = Modifier.testTag("player_seek"),
                    onSeek = { fraction -> playerManager.seekTo((fraction * durationMs).toLong()) }
                )
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The right-hand label shows durationMs, so it uses the same fallback as the
                    // bar.
                    Text(formatPlayerTime(playerState.position), color = AppColors.TextSecondary, fontSize = 12.sp)
                    Spacer(modifier = Modifier.weight(1f))
                    Text(formatPlayerTime(durationMs), color = AppColors.TextSecondary, fontSize = 12.sp)
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Commandes
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The accessibility description is set on the button itself.
                    IconButton(
                        onClick = { playerManager.toggleShuffle() },
                        modifier = Modifier.semantics { contentDescription = "Aléatoire" }
                    ) {
                        ShuffleIcon(playerStateDelegate)()
                    }
                    IconButton(onClick = { playerManager.previous() }) {
                        Icon(Icons.Default.SkipPrevious, contentDescription = "Précédent", tint = Color.White, modifier = Modifier.size(36.dp))
                    }
                    // Picks pause or resume from isPlaying as it was at the last recomposition.
                    IconButton(
                        onClick = { if (playerState.isPlaying) playerManager.pause() else playerManager.resume() },
                        modifier = Modifier
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(Color.White)
                    ) {
                        Icon(
                            imageVector = if (playerState.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = if (playerState.isPlaying) "Pause" else "Lecture",
                            tint = Color.Black,
                            modifier = Modifier.size(36.dp)
                        )
                    }
                    IconButton(onClick = { playerManager.next() }) {
                        Icon(Icons.Default.SkipNext, contentDescription = "Suivant", tint = Color.White, modifier = Modifier.size(36.dp))
                    }
                    IconButton(onClick = { playerManager.toggleRepeat() }) {
                        // RepeatMode.ONE shows the single-repeat icon; every mode other than OFF
                        // is tinted with the primary colour.
                        Icon(
                            imageVector = if (playerState.repeatMode == RepeatMode.ONE) Icons.Default.RepeatOne else Icons.Default.Repeat,
                            contentDescription = "Répéter",
                            tint = if (playerState.repeatMode == RepeatMode.OFF) Color.White else AppColors.primary
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Appareil de sortie
                Row(modifier = Modifier.fillMaxWidth()) {
                    // The test tag is on a wrapper Box around the icon.
                    Box(modifier = Modifier.testTag("player_bluetooth")) {
                        BluetoothIcon(isBluetoothConnected)()
                    }
                }
            }
        }
    }
}

// The video of a video track, drawn by the player on this surface while it is shown.
@Composable
private fun PlayerVideoSurface(playerManager: PlayerManager) {
    // factory runs when the view is created and hands the new SurfaceView to the raw player;
    // onRelease detaches it when the view goes, so the player is not left with a released surface.
    // With no raw player, neither call does anything.
    AndroidView(
        factory = { ctx -> SurfaceView(ctx).also { playerManager.getRawPlayer()?.setVideoSurfaceView(it) } },
        onRelease = { playerManager.getRawPlayer()?.clearVideoSurfaceView(it) },
        modifier = Modifier
            .fillMaxSize()
            .testTag("player_video")
    )
}

// True while one of the audio outputs is a Bluetooth device.
private fun isBluetoothAudioConnected(context: Context): Boolean {
    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // Only outputs are listed; A2DP media links and SCO call links both count as Bluetooth.
    return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
        it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
    }
}

// Milliseconds as "m:ss", e.g. 125000 gives "2:05".
private fun formatPlayerTime(ms: Long): String {
    // Negative input is clamped to 0, e.g. -500 gives "0:00"; there is no hour field, so 3600000
    // gives "60:00".
    val totalSeconds = (ms / 1000).coerceAtLeast(0)
    return "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
}
