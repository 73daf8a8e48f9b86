/*
 * Lists the user's downloaded albums and tracks from the library view model, and lets a track be
 * played or its download removed. The screen collects two flows: the library state for the lists,
 * and the player state to highlight the playing row. It redraws the rows on each emission. Each
 * offline track is turned into a player Track once per list change. A row's tap hands that track
 * plus the whole converted list to TryShowAdAndPlay. Albums are display-only rows with no tap
 * action.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.local.OfflineAlbum
import com.music.teezerprime.data.local.OfflineTrack
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.viewmodel.LibraryViewModel

// Offline tracks and albums from Room. A tap plays the track (the player finds its file by id);
// the bin deletes the download.
@Composable
fun DownloadsScreen(navController: NavController) {
    val viewModel: LibraryViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Null when the context isn't an Activity; it is passed on as is to the play action.
    val activity = context as? Activity
    // Kept across recompositions without a key, so the same player manager serves the screen while
    // it stays composed.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    val playerState by playerManager.playerState.collectAsState()
    val scope = rememberCoroutineScope()
    val offlineTracks = uiState.offlineTracks
    // The whole offline list is the queue around the tapped track.
    val tracks = remember(offlineTracks) { offlineTracks.map { it.toTrack() } }

    LazyColumn(
        modifier = Modifier.backTitlePage()
    ) {
        item {
            BackTitleBar("Téléchargements", navController, fontSize = 24.sp)
        }
        // The empty message shows only when both lists are empty; one non-empty list hides it.
        if (offlineTracks.isEmpty() && uiState.offlineAlbums.isEmpty()) {
            item {
                Text("Aucun téléchargement", color = AppColors.TextSecondary, modifier = Modifier.padding(20.dp))
            }
        }
        if (uiState.offlineAlbums.isNotEmpty()) {
            item { SectionHeader("Albums") }
            // The album_ and track_ prefixes keep keys unique in this one list even when ids
            // coincide: album 5 and track 5 give album_5 and track_5.
            items(uiState.offlineAlbums, key = { "album_${it.albumId}" }) { album ->
                OfflineAlbumRow(album)
            }
        }
        if (offlineTracks.isNotEmpty()) {
            item { SectionHeader("Titres") }
            // Indexed so that tracks[index] is the converted twin of offlineTracks[index]; map
            // keeps the order, so both lists line up.
            items(offlineTracks.size, key = { "track_${offlineTracks[it].trackId}" }) { index ->
                val offline = offlineTracks[index]
                OfflineTrackRow(
                    track = offline,
                    isCurrent = playerState.currentTrack?.trackId == offline.trackId,
                    onPlay = TryShowAdAndPlay(activity, scope, playerManager, tracks[index], tracks),
                    onDelete = { viewModel.deleteOfflineTrack(offline.trackId) }
                )
            }
        }
        item { Spacer(Modifier.height(96.dp)) }
    }
}

// The Track the player needs for an offline row: same id, so teezer://<id> resolves to the local file.
private fun OfflineTrack.toTrack(): Track = Track(
    trackId = trackId,
    trackTitle = title,
    artist = listOf(Artist(id = 0L, name = artistName)),
    trackCover = coverUrl,
    album = albumId?.let { Album(albumId = it, albumTitle = albumTitle, coverAlbum = coverUrl) }
)

@Composable
private fun OfflineAlbumRow(album: OfflineAlbum) {
    // No onClick is passed, so album rows don't react to taps.
    CoverListRow(album.coverUrl, coverSize = 56.dp, coverCorner = 6.dp) {
        Column {
            Text(album.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(album.artistName, color = AppColors.TextSecondary, fontSize = 13.sp, maxLines = 1)
        }
    }
}

@Composable
private fun OfflineTrackRow(track: OfflineTrack, isCurrent: Boolean, onPlay: () -> Unit, onDelete: () -> Unit) {
    CoverListRow(track.coverUrl, onClick = onPlay) {
        // The playing track's title turns the primary colour and the others stay white; the match
        // is by trackId.
        TitleOverSubtitle(track.title, track.artistName, titleColor = if (isCurrent) AppColors.primary else Color.White)
        // The per-id test tag lets UI tests find the bin of one given track.
        IconButton(onClick = onDelete, modifier = Modifier.testTag("download_delete_${track.trackId}")) {
            Icon(Icons.Default.Delete, contentDescription = "Supprimer", tint = Color(0xFFB3B3B3))
        }
    }
}
