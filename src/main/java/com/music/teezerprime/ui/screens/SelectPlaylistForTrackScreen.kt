/*
 * Lists the user's playlists in a lazy column under a back title bar so the track given by trackId
 * can be placed in one. The library view model's uiState supplies both the playlists and the
 * loading flag, and LoadLibraryEffect receives the user id taken from the auth flow. Each row is
 * produced by SelectPlaylistItemContent, which gets the playlists, view model, trackId and nav
 * controller. NavigateAfterAddingTrack turns a Boolean outcome into popping back or showing a
 * toast, and PlaylistRowSimple draws one tappable row.
 */
package com.music.teezerprime.ui.screens

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.LibraryViewModel

// Route select_playlist_for_track/{trackId}: the user's playlists; a tap adds the track to it and
// goes back once the server has taken it.
@Composable
fun SelectPlaylistForTrackScreen(
    navController: NavController,
    trackId: Long,
    authViewModel: AuthViewModel,
    libraryViewModel: LibraryViewModel = viewModel()
) {
    val uiState by libraryViewModel.uiState.collectAsState()
    val user by authViewModel.user.collectAsState()
    // A null user gives 0, and that value is passed to LoadLibraryEffect as it is.
    val userId = user?.id ?: 0L
    val playlists = uiState.playlists

    LoadLibraryEffect(libraryViewModel, userId)

    LazyColumn(
        modifier = Modifier.backTitlePage()
    ) {
        item {
            BackTitleBar("Ajouter à une playlist", navController)
        }
        // The spinner shows only while loading with no playlist yet; a reload over a filled list
        // keeps the rows on screen.
        if (uiState.isLoading && playlists.isEmpty()) {
            item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = AppColors.primary)
                }
            }
        }
        // Rows are keyed by playlistId, so they keep their identity across reloads, and a lazy
        // column requires each id to occur once.
        items(
            count = playlists.size,
            key = PlaylistItemsKeyMapper({ it.playlistId }, playlists),
            contentType = PlaylistItemsContentTypeMapper(PlaylistItemsDefaultContentType, playlists)
        ) { index ->
            SelectPlaylistItemContent(playlists, libraryViewModel, trackId, navController)(this, index)
        }
    }
}

// One playlist: cover, name and owner; the whole row is the tap target.
@Composable
fun PlaylistRowSimple(playlist: Playlist, onClick: () -> Unit) {
    val context = LocalContext.current
    // clickable comes before padding, so the padded margin around the cover and text also takes
    // the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(playlist.playlistCover)
                    .error(R.drawable.ic_ppl)
                    .placeholder(R.drawable.ic_ppl)
                    .build()
            ),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(56.dp).clip(RoundedCornerShape(6.dp))
        )
        Spacer(Modifier.width(12.dp))
        Column {
            // A null name shows as an empty line, and long names are cut to one line with an
            // ellipsis.
            Text(playlist.playlistName ?: "", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // When userPlaylistName is null, the fixed fallback name after par is shown instead.
            Text("par ${playlist.userPlaylistName ?: "Teezer"}", color = AppColors.TextSecondary, fontSize = 13.sp, maxLines = 1)
        }
    }
}

// Result of addTrackToPlaylist: back to the previous screen once added, a short message otherwise.
class NavigateAfterAddingTrack(private val navController: NavController) : (Boolean) -> Unit {
    /**
     * true pops one entry, back to the screen that opened this route. false keeps the user here
     * and shows a short toast built with the NavController's context.
     */
    override fun invoke(success: Boolean) {
        if (success) {
            navController.popBackStack()
        } else {
            Toast.makeText(navController.context, "Impossible d'ajouter le titre", Toast.LENGTH_SHORT).show()
        }
    }
}
