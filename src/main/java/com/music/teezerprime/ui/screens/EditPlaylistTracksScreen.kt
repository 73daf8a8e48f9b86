/*
 * Lets a user reorder and remove the tracks of one playlist, reading the list from
 * EditPlaylistTracksViewModel and sending every change back to it. The launched effect loads the
 * playlist for the route's ids. The screen then shows a spinner, the error text or the editable
 * list, in that priority. Arrow taps call moveTrack with neighbouring indices, and the bin calls
 * removeTrack with the track id. The save button calls saveChanges and pops the screen only from
 * its completion callback.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.ui.viewmodel.EditPlaylistTracksViewModel

// Route edit_playlist_tracks/{playlistId}/{userId}: move tracks up or down, remove them (at once on
// the server), then "Enregistrer" sends the new order and goes back.
@Composable
fun EditPlaylistTracksScreen(
    navController: NavController,
    innerPadding: PaddingValues,
    playlistId: Long,
    userId: Long
) {
    val viewModel: EditPlaylistTracksViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val tracks = uiState.tracks
    // Set on the first "Enregistrer" tap, so a second tap can't pop the screen below too.
    var isSaving by remember { mutableStateOf(false) }

    // Keyed on both ids, so opening the screen for another playlist or user loads again;
    // recomposition alone does not.
    LaunchedEffect(playlistId, userId) {
        viewModel.loadPlaylist(playlistId, userId)
    }

    Column(
        modifier = Modifier
            .backTitlePage()
            .padding(bottom = innerPadding.calculateBottomPadding())
    ) {
        BackTitleBar("Trier les titres", navController, fillTitle = true) {
            TextButton(
                // Back only once the server has the new order: leaving first would clear the view
                // model and cancel the save.
                onClick = {
                    isSaving = true
                    viewModel.saveChanges { navController.popBackStack() }
                },
                enabled = !uiState.isLoading && !isSaving
            ) { Text("Enregistrer", color = AppColors.primary) }
        }
        when {
            // Loading wins over an error, and an error hides the list even if tracks were already
            // loaded.
            uiState.isLoading -> {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AppColors.primary)
                }
            }
            uiState.error != null -> {
                // The elvis only satisfies the type; this branch runs just when error is non-null.
                Text(uiState.error ?: "", color = Color.White, modifier = Modifier.padding(20.dp))
            }
            else -> {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Keys join track id and position, so track 9 at index 2 has key 9_2 and
                    // becomes 9_1 after moving up. A playlist holding the same track twice still
                    // gets distinct keys.
                    items(
                        count = tracks.size,
                        key = ItemsIndexedKey({ index, track -> "${track.trackId}_$index" }, tracks),
                        contentType = ItemsIndexedContentType(tracks)
                    ) { index ->
                        EditableTrackRow(
                            track = tracks[index],
                            canMoveUp = index > 0,
                            canMoveDown = index < tracks.size - 1,
                            onMoveUp = { viewModel.moveTrack(index, index - 1) },
                            onMoveDown = { viewModel.moveTrack(index, index + 1) },
                            onRemove = { viewModel.removeTrack(tracks[index].trackId) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one track with up, down and remove buttons. The caller works out the move flags from the
 * index: the first row can't move up, the last can't move down, and a one-track list allows only
 * removal.
 */
@Composable
private fun EditableTrackRow(
    track: Track,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    onRemove: () -> Unit
) {
    // Album artwork is preferred; the track's own cover is the fallback.
    CoverListRow(
        track.album?.coverAlbum ?: track.trackCover,
        padding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
        coverSize = 44.dp
    ) {
        // Artist names are comma-joined. A null name adds an empty entry and a null list gives an
        // empty subtitle, so artists A and null give "A, ".
        TitleOverSubtitle(track.trackTitle, track.artist?.joinToString(", ") { it.name ?: "" } ?: "")
        IconButton(onClick = onMoveUp, enabled = canMoveUp, modifier = Modifier.testTag("move_up_${track.trackId}")) {
            // Disabled arrows are greyed as well as made unclickable.
            Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Monter", tint = if (canMoveUp) Color.White else Color(0xFF555555))
        }
        IconButton(onClick = onMoveDown, enabled = canMoveDown, modifier = Modifier.testTag("move_down_${track.trackId}")) {
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Descendre", tint = if (canMoveDown) Color.White else Color(0xFF555555))
        }
        IconButton(onClick = onRemove, modifier = Modifier.testTag("remove_${track.trackId}")) {
            Icon(Icons.Default.Delete, contentDescription = "Retirer", tint = Color(0xFFB3B3B3))
        }
    }
}
