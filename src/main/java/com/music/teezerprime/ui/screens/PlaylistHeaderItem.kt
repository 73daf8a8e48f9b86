/*
 * Renders the top of a playlist screen as two lazy-list items: a cover header and a header with
 * details and controls. Both run as extensions on LazyItemScope, so they can only be called inside
 * a lazy list's item block. The cover header picks one of three layouts from the playlist's image
 * URLs. The details header shows the description, owner and track summary, then an action row for
 * the owner only, then the playback controls. Taps flow outward to the view model, PlayerManager,
 * NavController or the caller's MutableState flags; the play button starts a coroutine in the
 * caller's scope.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track
import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.player.PlayerState
import com.music.teezerprime.ui.viewmodel.PlaylistUiState
import com.music.teezerprime.ui.viewmodel.PlaylistViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.platform.testTag

// ─── Header ──────────────────────────────────────────────────────────────────

internal class PlaylistCoverHeader(
    private val playlist:  Playlist?,
    private val tracks:    List<Track>,
    private val onBack:    () -> Unit,
) {

    /**
     * Declared as an operator so a header instance can be called like a function inside an item
     * block. The layout is chosen once per composition by the first matching branch of the when
     * below.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // orEmpty turns a null playlist or a null URL into an empty string, so each branch only
        // needs an emptiness check.
        val bannerUrl = playlist?.playlistCoverLarge.orEmpty()
        val coverUrl  = playlist?.playlistCover.orEmpty()

        // Branch order sets priority: banner, then square cover, then track grid. For example, a
        // banner of "banner" with a cover of "x.jpg" skips the first branch and lands in the
        // second, because the literal "banner" is treated as absent.
        when {
            bannerUrl.isNotEmpty() && bannerUrl != "banner" -> {
                // ── full-width banner ─────────────────────────────────────────
                Box(
                    modifier         = Modifier
                        .fillMaxWidth()
                        .height(340.dp),
                ) {
                    // Crop scales the image to cover the whole 340dp box and trims the overflow,
                    // so the banner has no empty bands.
                    Image(
                        painter            = rememberAsyncImagePainter(bannerUrl),
                        contentDescription = null,
                        contentScale       = ContentScale.Crop,
                        modifier           = Modifier.fillMaxSize(),
                    )
                    // A Box draws its children in order, so this gradient sits on top of the
                    // image. It fades the bottom into 0xFF121212 so the white title stays
                    // readable.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xFF121212)))),
                    )
                    // The banner runs edge to edge, so statusBarsPadding keeps the back button
                    // below the system status bar.
                    IconButton(
                        onClick  = onBack,
                        modifier = Modifier
                            .statusBarsPadding()
                            .padding(8.dp)
                            .size(44.dp)
                            .align(Alignment.TopStart),
                    ) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "Back",
                            tint     = Color.White,
                            modifier = Modifier.size(22.dp),
                        )
                    }
                    // The title is anchored bottom-left, over the darkest part of the gradient.
                    Column(
                        modifier            = Modifier
                            .align(Alignment.BottomStart)
                            .padding(20.dp),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // The URL came from the playlist, so playlist is non-null in this branch
                        // and orEmpty never applies here.
                        Text(
                            text       = playlist?.playlistName.orEmpty(),
                            color      = Color.White,
                            fontSize   = 42.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = 46.sp,
                        )
                    }
                }
            }

            // Reached when the banner is empty or equals "banner". No image is full-bleed here, so
            // the status-bar inset goes on the whole column.
            coverUrl.isNotEmpty() -> {
                // ── centered square cover ─────────────────────────────────────
                Column(
                    modifier            = Modifier
                        .fillMaxWidth()
                        .statusBarsPadding()
                        .padding(top = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    // A full-width row box lets TopStart push the back button to the left edge
                    // while the column centres everything else.
                    Box(Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)) {
                        IconButton(
                            onClick  = { onBack() },
                            modifier = Modifier.align(Alignment.TopStart),
                        ) {
                            Icon(
                                Icons.Default.ArrowBack,
                                contentDescription = "Back",
                                tint     = Color.White,
                                modifier = Modifier.size(22.dp),
                            )
                        }
                    }
                    // The dark Surface colour shows wherever the image doesn't draw, for example
                    // while it loads. The rounded shape clips the image corners.
                    Surface(
                        modifier = Modifier.size(220.dp),
                        shape    = RoundedCornerShape(12.dp),
                        color    = Color(0xFF2A2A2A),
                    ) {
                        Image(
                            painter            = rememberAsyncImagePainter(coverUrl),
                            contentDescription = null,
                            contentScale       = ContentScale.Crop,
                            modifier           = Modifier.fillMaxSize(),
                        )
                    }
                    // Spacer keeps a fixed 16dp gap between the cover and the title.
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text       = playlist?.playlistName.orEmpty(),
                        color      = Color.White,
                        fontSize   = 32.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 36.sp,
                    )
                }
            }

            else -> {
                // ── no image → grid cover from the tracks ─────────────────────
                Box(
                    modifier         = Modifier
                        .fillMaxWidth()
                        .height(340.dp),
                ) {
                    // With no image URL at all, the cover is built from the tracks; an empty list
                    // falls back to a flat grey block of the same 340dp height.
                    if (tracks.isNotEmpty()) {
                        // Receives the whole track list and fills the header box.
                        PlaylistGridCover(tracks, Modifier.fillMaxSize())
                    } else {
                        Box(
                            Modifier
                                .fillMaxSize()
                                .background(Color(0xFF2A2A2A))
                        )
                    }
                    // Same gradient as the banner layout, so the title and back button look the
                    // same over either background.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xFF121212)))),
                    )
                    IconButton(
                        onClick  = onBack,
                        modifier = Modifier
                            .statusBarsPadding()
                            .padding(8.dp)
                            .size(44.dp)
                            .align(Alignment.TopStart),
                    ) {
                        Icon(
                            Icons.Default.ArrowBack,
                            contentDescription = "Back",
                            tint     = Color.White,
                            modifier = Modifier.size(22.dp),
                        )
                    }
                    Column(
                        modifier            = Modifier
                            .align(Alignment.BottomStart)
                            .padding(20.dp),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        Text(
                            text       = playlist?.playlistName.orEmpty(),
                            color      = Color.White,
                            fontSize   = 42.sp,
                            fontWeight = FontWeight.ExtraBold,
                            lineHeight = 46.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Holds everything the header needs from the screen. The two MutableState flags are written here
 * and read by the caller, which shows the dialog or modal; playerState is only read.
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
     * Lays out top to bottom: description, owner and track summary, the owner-only actions, then
     * the playback control row.
     */
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 18.dp)
        ) {
            // Rendered only when the description is non-null; an empty string still produces an
            // empty Text.
            playlist?.playlistDesc?.let { Text(text = it, color = AppColors.TextSecondary, fontSize = 14.sp) }
            Spacer(modifier = Modifier.height(18.dp))
            Column {
                // Falls back to "Teezer Prime" when either the playlist or its owner name is null.
                Text(
                    text = playlist?.userPlaylistName ?: "Teezer Prime",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The count comes from the loaded track list, not from playlist metadata; with no
                // tracks it shows 0, and formatDuration gets the same list.
                Text(
                    text = "${tracks.size} Tracks • ${formatDuration(tracks)}",
                    color = AppColors.TextSecondary,
                    fontSize = 13.sp
                )
            }

            // The whole action row and its 20dp top gap appear only for the owner.
            if (isOwner) {
                Spacer(modifier = Modifier.height(20.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each button gets weight(1f), so the four share the width equally. Only this
                    // one passes explicit colours: a 10% alpha green background with a solid green
                    // tint.
                    PlaylistOwnerButton(Icons.Default.Add, "Ajouter", onNavigateToAddTracks, Modifier.weight(1f), Color(0xFF1DB954).copy(alpha = 0.1f), Color(0xFF1DB954))
                    // Sets the shared flag to true; the caller reacts to it by showing the edit
                    // dialog.
                    PlaylistOwnerButton(Icons.Default.MoreVert, "Modifier", { showEditPlaylistDialog.value = true }, Modifier.weight(1f))
                    // The route embeds both ids; with a null navController the tap does nothing.
                    PlaylistOwnerButton(Icons.Default.Shuffle, "Trier", { navController?.navigate("edit_playlist_tracks/$playlistId/$userId") }, Modifier.weight(1f))
                    PlaylistOwnerButton(Icons.Default.MusicNote, "Notif", {}, Modifier.weight(1f))
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // The library state shown by the icon is read from the playlist, so it changes
                // only when a new playlist object reaches this header.
                IconButton(onClick = { viewModel.toggleLibrary(playlistId, userId) }, modifier = Modifier.testTag("playlist_library_toggle")) {
                    PlaylistInLibraryIcon(playlist = playlist)
                }
                // The icon takes uiState and tracks to reflect download progress; the click passes
                // the Context on to the view model.
                IconButton(onClick = { viewModel.downloadFullPlaylist(context) }, modifier = Modifier.testTag("playlist_download")) {
                    PlaylistDownloadIcon(uiState = uiState, tracks = tracks)
                }
                // Only opens the modal; nothing here sets the flag back to false.
                IconButton(onClick = { modalVisible.value = true }, modifier = Modifier.testTag("playlist_menu")) { PlaylistScreenIcon("≡", size = 16.sp) }

                // The weighted spacer takes the leftover width, pushing shuffle and play to the
                // right edge.
                Spacer(modifier = Modifier.weight(1f))

                // Shuffle changes state on PlayerManager directly; the icon reads playerState, so
                // it updates when the player reports the change.
                IconButton(onClick = { playerManager.toggleShuffle() }, modifier = Modifier.testTag("playlist_shuffle")) {
                    PlaylistShuffleIconContent(playerState = playerState)
                }

                // Main play button
                IconButton(
                    onClick = {
                        if (tracks.isNotEmpty() && activity != null) {
                            // The guard above makes the tap do nothing with an empty list or no
                            // Activity. The call runs in a coroutine in the caller's scope, so the
                            // click handler returns at once.
                            scope.launch { showAdAndPlayPlaylist(activity, scope, playerManager, tracks, playbackSource) }
                        }
                    },
                    modifier = Modifier.size(56.dp).testTag("playlist_play")
                ) { PlaylistScreenIcon(">", size = 20.sp, tint = Color.White) }
            }
        }
    }
}
