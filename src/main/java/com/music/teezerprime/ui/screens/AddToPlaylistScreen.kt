/*
 * Lets the user search the catalogue and add results to one playlist from a single page. The
 * search text, results and loading flag come from SearchViewModel as flows collected into Compose
 * state. Each result row calls LibraryViewModel.addTrackToPlaylist, and its callback either
 * records the id in a local set or shows a failure toast. That set is held with remember only, so
 * the check marks reset when the screen leaves composition. The file also holds backTitlePage and
 * BackTitleBar, the frame and top bar shared by the pages opened over the others.
 */
package com.music.teezerprime.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircleOutline
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.LibraryViewModel
import com.music.teezerprime.ui.viewmodel.SearchViewModel

// Route add_to_playlist/{playlistId}: search the catalogue and add tracks to this playlist one by
// one; the screen stays open so several can be added.
@Composable
fun AddToPlaylistScreen(
    navController: NavController,
    innerPadding: PaddingValues,
    authViewModel: AuthViewModel,
    playlistId: Long
) {
    // Both view models come from viewModel(), so they belong to the current ViewModelStoreOwner
    // and outlive recompositions of this screen.
    val searchViewModel: SearchViewModel = viewModel()
    val libraryViewModel: LibraryViewModel = viewModel()
    val query by searchViewModel.query.collectAsState()
    val results by searchViewModel.results.collectAsState()
    val isLoading by searchViewModel.isLoading.collectAsState()
    val context = LocalContext.current
    // Ids added during this visit, shown with a check.
    var addedTrackIds by remember { mutableStateOf(setOf<Long>()) }
    // Before any search the results are null, and a null track list counts as well: both give an
    // empty list, so the LazyColumn shows no rows.
    val tracks = results?.tracks.orEmpty()

    // Only the bottom inner padding is applied, because backTitlePage already pads the top for the
    // status bar.
    Column(
        modifier = Modifier
            .backTitlePage()
            .padding(bottom = innerPadding.calculateBottomPadding())
    ) {
        BackTitleBar("Ajouter des titres", navController)
        OutlinedTextField(
            value = query,
            onValueChange = { searchViewModel.setQuery(it) },
            placeholder = { Text("Rechercher un titre") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .testTag("add_to_playlist_search")
        )
        // The spinner sits above the list instead of replacing it, so the previous results stay
        // visible while a new search loads.
        if (isLoading) {
            Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AppColors.primary)
            }
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keys join the track id with the position, so a track returned twice still gets a
            // unique key; id 42 at positions 0 and 3 gives 42_0 and 42_3.
            items(tracks.size, key = { "${tracks[it].trackId}_$it" }) { index ->
                val track = tracks[index]
                AddableTrackRow(
                    track = track,
                    isAdded = track.trackId in addedTrackIds,
                    onAdd = {
                        libraryViewModel.addTrackToPlaylist(playlistId, track.trackId) { success ->
                            if (success) {
                                // A new set is built instead of mutating the old one, so assigning
                                // the state triggers recomposition and the row switches to the
                                // check icon.
                                addedTrackIds = addedTrackIds + track.trackId
                                Toast.makeText(context, "Titre ajouté", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "Impossible d'ajouter le titre", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun AddableTrackRow(track: Track, isAdded: Boolean, onAdd: () -> Unit) {
    // The album cover is preferred; the track's own cover is used only when the album or its cover
    // is null.
    CoverListRow(track.album?.coverAlbum ?: track.trackCover) {
        // Null artist names become empty strings and a null artist list gives an empty subtitle;
        // artists A and B read "A, B".
        TitleOverSubtitle(track.trackTitle, track.artist?.joinToString(", ") { it.name ?: "" } ?: "")
        // Once the id is in the added set the button is disabled, so this row cannot add the same
        // track again during the visit.
        IconButton(onClick = onAdd, enabled = !isAdded, modifier = Modifier.testTag("add_track_${track.trackId}")) {
            if (isAdded) {
                Icon(Icons.Default.CheckCircle, contentDescription = "Ajouté", tint = AppColors.primary)
            } else {
                Icon(Icons.Default.AddCircleOutline, contentDescription = "Ajouter", tint = Color.White)
            }
        }
    }
}

// The whole screen of the pages under a BackTitleBar: dark background, below the status bar.
internal fun Modifier.backTitlePage(): Modifier = fillMaxSize().background(Color(0xFF121212)).statusBarsPadding()

// Top bar of the pages opened over the others (Add and Sort tracks, playlist picker, Downloads):
// a back button, the title, then the page's own actions. fillTitle gives the title the free width.
@Composable
internal fun BackTitleBar(
    title: String,
    navController: NavController,
    fontSize: TextUnit = 22.sp,
    fillTitle: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // The back button, title and actions are laid out left to right in one row, all centred
    // vertically.
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // popBackStack returns to whatever page opened this one, with no result passed back.
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Retour", tint = Color.White)
        }
        // With fillTitle the title takes all free width, pushing the actions to the right end;
        // without it the actions follow the title directly.
        Text(title, color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Bold, modifier = if (fillTitle) Modifier.weight(1f) else Modifier)
        actions()
    }
}
