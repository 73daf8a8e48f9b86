package com.music.teezerprime.ui.screens

import android.app.Activity
import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.player.PlayerState
import com.music.teezerprime.ui.viewmodel.PlaylistUiState
import com.music.teezerprime.ui.viewmodel.PlaylistViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Header item for a playlist screen. It receives the caller's state holders, so its clicks only
 * set flags or call the view model and player, and the caller renders the dialog and modal.
 */
internal class PlaylistHeaderItem(
    private val playlist: Playlist?,
    private val isOwner: Boolean,
    private val tracks: List<Track>,
    private val onNavigateToAddTracks: () -> Unit,
    private val navController: NavController?,
    private val playlistId: Long,
    private val userId: Long,
    private val showEditPlaylistDialog: MutableState<Boolean>,
    private val viewModel: PlaylistViewModel,
    private val context: Context,
    private val playerManager: PlayerManager,
    private val activity: Activity?,
    private val scope: CoroutineScope,
    private val playbackSource: PlaybackSource,
    private val uiState: PlaylistUiState,
    private val modalVisible: MutableState<Boolean>,
    private val playerState: State<PlayerState>
) {
    /**
     * Extension on LazyItemScope so the header is emitted as one item of the screen's lazy list.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 18.dp)
        ) {
            playlist?.playlistDesc?.let { Text(text = it, color = Color(0xFFB3B3B3), fontSize = 14.sp) }
            Spacer(modifier = Modifier.height(18.dp))
            Column {
                // Falls back to "Teezer Prime" when the playlist or its name is null.
                Text(
                    text = playlist?.userPlaylistName ?: "Teezer Prime",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(6.dp))
                // Count and total duration both come from the same tracks list, so they always
                // agree; an empty list shows "0 Tracks".
                Text(
                    text = "${tracks.size} Tracks • ${formatDuration(tracks)}",
                    color = Color(0xFFB3B3B3),
                    fontSize = 13.sp
                )
            }

            // Non-owners get neither the owner buttons nor the 20dp spacer above them.
            if (isOwner) {
                Spacer(modifier = Modifier.height(20.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each button takes weight 1f, so the four share the row width equally.
                    PlaylistOwnerButton(Icons.Default.Add, "Ajouter", onNavigateToAddTracks, Modifier.weight(1f), Color(0xFF1DB954).copy(alpha = 0.1f), Color(0xFF1DB954))
                    PlaylistOwnerButton(Icons.Default.MoreVert, "Modifier", { showEditPlaylistDialog.value = true }, Modifier.weight(1f))
                    // The route carries both ids. With no NavController the tap does nothing.
                    PlaylistOwnerButton(Icons.Default.Shuffle, "Trier", { navController?.navigate("edit_playlist_tracks/$playlistId/$userId") }, Modifier.weight(1f))
                    PlaylistOwnerButton(Icons.Default.MusicNote, "Notif", {}, Modifier.weight(1f))
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { viewModel.toggleLibrary(playlistId, userId) }) {
                    PlaylistLibraryIconContent(playlist = playlist)
                }
                IconButton(onClick = { viewModel.downloadFullPlaylist(context) }) {
                    PlaylistDownloadIconContent(uiState = uiState, tracks = tracks)
                }
                IconButton(onClick = { modalVisible.value = true }) { PlaylistScreenIcon("≡", size = 16.sp) }

                // This weighted spacer pushes shuffle and play to the right edge.
                Spacer(modifier = Modifier.weight(1f))

                IconButton(onClick = { playerManager.toggleShuffle() }) {
                    PlaylistShuffleIconContent(playerState = playerState)
                }

                // Main play button
                IconButton(
                    onClick = {
                        if (tracks.isNotEmpty() && activity != null) {
                            // Runs on the caller's scope so the click returns at once. Taps are
                            // ignored when there are no tracks or no Activity.
                            scope.launch { playPlaylistTracks(activity, scope, playerManager, tracks, playbackSource) }
                        }
                    },
                    modifier = Modifier.size(56.dp)
                ) { PlaylistScreenIcon(">", size = 20.sp, tint = Color.White) }
            }
        }
    }
}
