/*
 * Shows the player's queue as a scrolling list in three sections: the playing track, the tracks
 * after it, and the tracks before it, newest first. QueueScreen reads the queue and current index
 * from the player manager's state flow, so each change the manager publishes recomposes the list.
 * Each row is drawn by QueueItem, which receives only plain callbacks. QueueScreen turns a row's
 * position within its section back into a queue index before calling the manager to play, move or
 * remove. The current track's row has no menu, and rows before it can only be removed.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlayerManagerHolder
import kotlinx.coroutines.launch

/**
 * Composant écran file d'attente.
 *
 * @param navController Gestionnaire de navigation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QueueScreen(navController: NavController) {

    // =========================
    // Initialisation
    // =========================

    val context = LocalContext.current
    // The manager is looked up once and kept across recompositions; remember has no key, so a
    // later change of context does not fetch another manager.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    // collectAsState subscribes to the state flow and recomposes this screen with each new value,
    // so queue and currentIndex below always come from the same snapshot.
    val playerState by playerManager.playerState.collectAsState()
    val queue = playerState.queue
    val currentIndex = playerState.currentIndex
    // The coroutines launched from this scope for play requests are cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    // =========================
    // Interface Utilisateur
    // =========================

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "File d'attente"
                    )
                },
                navigationIcon = {
                    // In QueueActivity the controller has no back stack: closing ends the activity.
                    IconButton(onClick = { if (!navController.popBackStack()) (context as? Activity)?.finish() }){
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "Fermer"
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = AppColors.background,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        },
        containerColor = AppColors.background
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {

            // =========================
            // Morceau actuel
            // =========================

            if (currentIndex in queue.indices) {
                // The guard keeps queue[currentIndex] below in range; with an empty queue or an
                // index of -1, neither the label nor the current row is emitted.
                item {
                    Text(
                        "À lire", style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        color = Color.White
                    )
                }

                item {
                    val currentTrack = queue[currentIndex]
                    // The current row gets a no-op play callback and no move or remove callbacks,
                    // and isCurrent hides its menu entirely.
                    QueueItem(
                        track = currentTrack,
                        isCurrent = true,
                        onPlay = { /* déjà en lecture */ },
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                    )
                }
            }

            // =========================
            // Suivants dans la queue
            // =========================
            val nextTracks = queue.drop(currentIndex + 1)
            // drop(currentIndex + 1) keeps everything after the current track. With currentIndex
            // -1 that is the whole queue, and when the current track is last it is empty, so this
            // header is not shown.
            if (nextTracks.isNotEmpty()) {
                item {
                    Text(
                        "Suivants",
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        color = Color.White
                    )
                }

                // Keys must be unique within the whole list. The "next_" and "prev_" prefixes keep
                // a track that appears in both sections from clashing, and the row's index keeps a
                // trackId repeated within one section from giving duplicate keys.
                items(
                    count = nextTracks.size,
                    key = ItemsIndexedKey({ i, track -> "next_${i}_${track.trackId}" }, nextTracks),
                    contentType = ItemsIndexedContentType(nextTracks)
                ) { i ->
                    val track = nextTracks[i]
                    // Position of this row in the whole queue
                    val queueIndex = currentIndex + 1 + i
                    // Example: a queue of five with currentIndex 1. Row i = 0 is queue index 2 and
                    // gets no Monter entry, since moving it up would swap it with the playing
                    // track. Row i = 2 is index 4, the last, and gets no Descendre entry. Move and
                    // remove take queue indices, while play passes the track together with the
                    // whole queue.
                    QueueItem(
                        track = track,
                        isCurrent = false,
                        onPlay = { scope.launch { playerManager.playTrack(track = track, queue = queue) } },
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        onMoveUp = if (i > 0) { { playerManager.moveTrack(queueIndex, queueIndex - 1) } } else null,
                        onMoveDown = if (i < nextTracks.lastIndex) { { playerManager.moveTrack(queueIndex, queueIndex + 1) } } else null,
                        onRemove = { playerManager.removeTrack(queueIndex) }
                    )
                }
            }

            // =========================
            // Précédents
            // =========================
            if (currentIndex > 0) {
                // The list is reversed so that row 0 is the track just before the current one;
                // with queue [A, B, C, D] and currentIndex 3, the rows are C, B, A.
                val previousTracks = queue.take(currentIndex).reversed() // afficher du plus récent au plus ancien
                item {
                    Text(
                        "Précédents",
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                        color = Color.White
                    )
                }

                // The row count, key and content type all come from the same reversed list, so row
                // i and its key always describe the same track.
                items(
                    count = previousTracks.size,
                    key = ItemsIndexedKey({ i, track -> "prev_${i}_${track.trackId}" }, previousTracks),
                    contentType = ItemsIndexedContentType(previousTracks)
                ) { i ->
                    val track = previousTracks[i]
                    // Previous rows get only a remove callback, so their menu shows just Retirer;
                    // in the example above, row 0 (C) removes queue index 2.
                    QueueItem(
                        track = track,
                        isCurrent = false,
                        onPlay = { scope.launch { playerManager.playTrack(track = track, queue = queue) } },
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        // Shown nearest first, so row i is the track at currentIndex - 1 - i
                        onRemove = { playerManager.removeTrack(currentIndex - 1 - i) }
                    )
                }
            }
        }
    }
}

/**
 * Composant d'un élément dans la file d'attente.
 *
 * @param track Piste audio.
 * @param isCurrent Indique si la piste est la piste actuelle.
 * @param onPlay Callback appelé lorsque l'utilisateur souhaite lire la piste.
 * @param modifier Modificateur de style.
 * @param onMoveUp Monte la piste d'une place (absent : pas d'entrée « Monter »).
 * @param onMoveDown Descend la piste d'une place (absent : pas d'entrée « Descendre »).
 * @param onRemove Retire la piste de la file (absent : pas d'entrée « Retirer »).
 */
@Composable
fun QueueItem(
    track: Track,
    isCurrent: Boolean,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
    onMoveUp: (() -> Unit)? = null,
    onMoveDown: (() -> Unit)? = null,
    onRemove: (() -> Unit)? = null
) {
    // The whole row is the play target, while the menu button inside it handles its own clicks.
    // The current track is marked by a faint white background instead of the transparent one.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isCurrent) Color.White.copy(alpha = 0.1f)
                else Color.Transparent
            )
            .clickable(onClick = onPlay)
            .padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Image
        Image(
            painter = rememberAsyncImagePainter(track.trackCover),
            contentDescription = track.trackTitle,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .size(48.dp)
                .clip(RoundedCornerShape(6.dp))
        )

        Spacer(modifier = Modifier.width(12.dp))

        // Titre + artiste seulement
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // A null title shows as an empty line rather than a placeholder.
            Text(
                text = track.trackTitle ?: "",
                color = if (isCurrent) AppColors.primary else Color.White,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Artists are joined with commas. A null list gives Artiste inconnu, but an empty list
            // gives an empty line, and an artist with a null name leaves a gap; for example, the
            // names A and null give "A, ".
            Text(
                text = track.artist?.joinToString(", ") { it.name ?: "" } ?: "Artiste inconnu",
                color = Color.Gray,
                fontSize = 14.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // Bouton actions ≡
        if (!isCurrent) {
            // This holds the open state of this row's menu; it starts closed and changes only
            // through the button, the dismiss request and the entries below.
            var showMenu by remember { mutableStateOf(false) }
            // The Box anchors the dropdown to the button's position.
            Box {
                // The test tag is built from trackId so that UI tests can reach the menu of a
                // given track.
                IconButton(
                    onClick = { showMenu = true },
                    modifier = Modifier.testTag("queue_options_${track.trackId}")
                ) {
                    Icon(
                        imageVector = androidx.compose.material.icons.Icons.Default.Menu,
                        contentDescription = "Options",
                        tint = Color.Gray,
                        modifier = Modifier.size(20.dp)
                    )
                }
                // Dismissing the menu by tapping outside it only closes the menu and runs no
                // action.
                DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                    // Each entry appears only when its callback is given, and it sets showMenu to
                    // false before running the action.
                    onMoveUp?.let { action ->
                        DropdownMenuItem(text = { Text("Monter") }, onClick = { showMenu = false; action() })
                    }
                    // This entry is absent for the last upcoming row and for every previous row.
                    onMoveDown?.let { action ->
                        DropdownMenuItem(text = { Text("Descendre") }, onClick = { showMenu = false; action() })
                    }
                    // QueueScreen passes a remove callback for each upcoming and previous row, so
                    // every row with a menu offers Retirer.
                    onRemove?.let { action ->
                        DropdownMenuItem(text = { Text("Retirer") }, onClick = { showMenu = false; action() })
                    }
                }
            }
        }
    }
}
