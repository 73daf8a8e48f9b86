/*
 * Drives a shared listening session. With no session id it offers to start one as host or join one
 * by id. Once the view model holds an id it shows the invite card, the playback and add-track
 * controls, and the session's tracks. Both public entry points render JamContent and differ only
 * in the top bar's navigation icon. The view model gets the shared player manager from a launched
 * effect on first composition. Start, join and add report through callbacks that reset the busy
 * flag and fill one message slot used by both views.
 */
package com.music.teezerprime.ui.screens

import android.content.Intent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.JamViewModel

/**
 * Jam with a back button; popping the screen clears its JamViewModel, which leaves the session.
 */
@Composable
fun JamScreen(navController: NavController, authViewModel: AuthViewModel) {
    // Differs from JamScreenModern only by the navigation icon it passes.
    JamContent(authViewModel, navigationIcon = jamBackButton(navController))
}

/**
 * The same Jam, opened without a controller: system back or "Quitter" leaves.
 */
@Composable
fun JamScreenModern(authViewModel: AuthViewModel) {
    // An empty lambda leaves the top bar with no navigation icon.
    JamContent(authViewModel, navigationIcon = {})
}

/**
 * Without a session: start one (host) or join one by its id (guest). In a session: the invite card
 * with the id, play/pause for the host, adding the current track, leaving, and the session's tracks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun JamContent(authViewModel: AuthViewModel, navigationIcon: @Composable () -> Unit) {
    val viewModel: JamViewModel = viewModel()
    val context = LocalContext.current
    // remember without keys keeps one player manager for as long as this content stays composed.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    // Runs again only if the view model or player manager instance changes, not on each
    // recomposition.
    LaunchedEffect(viewModel, playerManager) { viewModel.setPlayerManager(playerManager) }

    val user by authViewModel.user.collectAsState()
    val sessionId by viewModel.sessionId.collectAsState()
    val snapshot by viewModel.sessionSnapshot.collectAsState()
    val tracks by viewModel.tracks.collectAsState()
    val playerState by playerManager.playerState.collectAsState()

    // With no signed-in user, id 0 and an empty name are sent to the session calls. isHost needs a
    // Long hostId equal to userId; a missing snapshot or a non-Long value gives false.
    val userId = user?.id ?: 0L
    val userName = user?.name ?: ""
    // The session node names its host.
    val isHost = (snapshot?.child("hostId")?.value as? Long) == userId

    // joinId is saveable, so a typed id survives configuration changes; isBusy and message use
    // plain remember and reset when the state is recreated.
    var joinId by rememberSaveable { mutableStateOf("") }
    var isBusy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Jam") },
                navigationIcon = navigationIcon,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = AppColors.background,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = AppColors.background
    ) { padding ->
        val sid = sessionId
        // Whenever sessionId is null, this branch shows the start and join form; a non-null id
        // switches to the session view.
        if (sid == null) {
            Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text("Écoutez ensemble", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                // Setting isBusy disables both start and join until the callback resets it;
                // message is cleared first so an old error doesn't linger.
                Button(
                    onClick = {
                        isBusy = true
                        message = null
                        viewModel.signInAndCreateSession(userId, userName, "Jam de $userName") { ok, error ->
                            isBusy = false
                            // A failure with a null error falls back to the default text; success
                            // leaves message null.
                            if (!ok) message = error ?: "Impossible de démarrer la Jam"
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !isBusy,
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary)
                ) {
                    Text("Démarrer une Jam", color = Color.White, fontWeight = FontWeight.Bold)
                }

                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = joinId,
                    onValueChange = { joinId = it },
                    modifier = Modifier.fillMaxWidth().testTag("jam_session_input"),
                    label = { Text("ID de la session") },
                    singleLine = true
                )
                // The id is trimmed before joining, so " abc " joins abc, and the button stays
                // disabled while the field is blank.
                OutlinedButton(
                    onClick = {
                        isBusy = true
                        message = null
                        viewModel.joinSession(userId, userName, joinId.trim()) { ok, error ->
                            isBusy = false
                            if (!ok) message = error ?: "Impossible de rejoindre la Jam"
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = !isBusy && joinId.isNotBlank()
                ) {
                    Text("Rejoindre", color = Color.White)
                }

                // The form shows message in the error colour; the session view below shows the
                // same state in secondary text.
                message?.let { Text(it, color = AppColors.Error, fontSize = 13.sp) }
            }
        } else {
            // Keyed on sid, so a new share lambda is built only when the session id changes; for
            // id abc the shared text is "Rejoins ma Jam : abc".
            val onShare: () -> Unit = remember(sid) {
                {
                    val send = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, "Rejoins ma Jam : $sid")
                    }
                    // The chooser is always shown, with no title, rather than a default sending
                    // app.
                    context.startActivity(Intent.createChooser(send, null))
                }
            }
            // The list holds the invite card, one header item with the controls, then one row per
            // session track. Each track's key is its trackId plus the index of the first entry
            // that is that same map object, so trackId 42 at positions 0 and 3 gives 42_0 and
            // 42_3.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(20.dp)
            ) {
                item(content = jamInviteCardItem(onShare, sid))

                item {
                    Spacer(Modifier.height(16.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The host leads playback; guests follow it.
                        if (isHost) {
                            // Tapping toggles from the current player state: pause while playing,
                            // resume otherwise; the icon and its description follow the same flag.
                            Button(
                                onClick = { if (playerState.isPlaying) playerManager.pause() else playerManager.resume() },
                                modifier = Modifier.testTag("jam_play_pause"),
                                colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary)
                            ) {
                                Icon(
                                    if (playerState.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                                    contentDescription = if (playerState.isPlaying) "Pause" else "Lecture",
                                    tint = Color.White
                                )
                            }
                        }
                        // Disabled with no current track, and the let inside also skips the call
                        // in that case. Album art wins over the track cover, a missing cover
                        // becomes an empty string and a missing artist becomes Unknown.
                        OutlinedButton(
                            onClick = {
                                playerState.currentTrack?.let { track ->
                                    // The keys JamRepository writes for a session track.
                                    viewModel.addTrack(
                                        mapOf(
                                            "trackId" to track.trackId,
                                            "trackTitle" to track.trackTitle,
                                            "trackCover" to (track.album?.coverAlbum ?: track.trackCover ?: ""),
                                            "artistName" to (track.artist?.firstOrNull()?.name ?: "Unknown")
                                        )
                                    ) { ok, error -> message = if (ok) "Titre ajouté" else error ?: "Impossible d'ajouter le titre" }
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = playerState.currentTrack != null
                        ) {
                            Text("Ajouter le titre en cours", color = Color.White, fontSize = 13.sp)
                        }
                        // Nothing here changes sessionId directly; the view switches back only
                        // when the view model's flow emits null.
                        TextButton(onClick = { viewModel.leaveJam() }) {
                            Text("Quitter", color = AppColors.Error)
                        }
                    }
                    // Shows the latest add-track result: Titre ajouté on success, or the error
                    // otherwise.
                    message?.let { Text(it, color = AppColors.TextSecondary, fontSize = 13.sp) }
                    Spacer(Modifier.height(16.dp))
                    Text("Titres de la session", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(12.dp))
                }

                // A track may be in the session twice, so its position joins its id in the key.
                items(
                    count = tracks.size,
                    key = JamItemKey({ item -> "${(item as Map<*, *>)["trackId"]}_${tracks.indexOfFirst { it === item }}" }, tracks),
                    contentType = JamItemContentType(JamNullContentType, tracks),
                    itemContent = jamTrackItemContent(tracks)
                )
            }
        }
    }
}

/**
 * The session id to give to friends, and a button that shares it.
 */
@Composable
fun InviteFriendsCard(onShare: () -> Unit, sessionId: String) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.surface)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Invitez vos amis", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("ID de la session", color = AppColors.TextSecondary, fontSize = 12.sp)
            // The test tag lets UI tests read the displayed session id.
            Text(
                sessionId,
                modifier = Modifier.testTag("jam_session_id"),
                color = AppColors.primary,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            TextButton(onClick = onShare) {
                Text("Partager", color = AppColors.primary)
            }
        }
    }
}

/**
 * A session track: artwork (a note when there is none), title, artist and the vote slot.
 */
@Composable
fun JamTrackItem(title: String, artist: String, artworkUrl: String, voteCount: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A blank URL, including one of only spaces, gets a placeholder box of the same 48 dp size
        // and corner as the image, so every row lines up.
        if (artworkUrl.isBlank()) {
            Box(
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(6.dp)).background(AppColors.SurfaceVariant),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.MusicNote, contentDescription = null, tint = AppColors.TextSecondary)
            }
        } else {
            // Coil loads the image asynchronously and crops it to fill the square.
            Image(
                painter = rememberAsyncImagePainter(artworkUrl),
                contentDescription = null,
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop
            )
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the text column all leftover width, so the vote count stays at the right
        // end and long titles are ellipsized rather than pushing it off.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(artist, color = AppColors.TextSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The vote count is shown exactly as the string passed in.
        Text(voteCount, color = AppColors.TextTertiary, fontSize = 12.sp)
    }
}
