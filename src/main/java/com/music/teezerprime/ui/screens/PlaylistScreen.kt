/*
 * Builds the playlist page and the row, cover and formatting pieces other list screens reuse.
 * PlaylistScreen takes the playlist id from the route and asks PlaylistViewModel to load it for
 * the signed-in user. It then draws from uiState: a spinner or error page until a playlist exists,
 * otherwise a LazyColumn of header items, an ad slot and one row per track. Three remembered flags
 * (selected track, options sheet shown, edit dialog shown) link the list to the overlays drawn
 * after the Box. A row or header button only sets a flag, and the matching sheet or dialog reacts
 * and clears it.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.SourceType
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.PlaylistViewModel
import com.music.teezerprime.utils.SettingsManager
import kotlinx.coroutines.launch

// Playlist page (route playlist/{id}): cover header, info and actions, native ad, track rows; the
// owner's edit dialog, the "≡" sheet and the track-options sheet.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistScreen(
    navController: NavController,
    innerPadding: PaddingValues,
    authViewModel: AuthViewModel
) {
    // viewModel() returns the same PlaylistViewModel across recompositions of this entry, so
    // uiState is not lost when the screen redraws.
    val viewModel: PlaylistViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    // The route's "id", read once while this entry is the current one.
    val playlistId = remember { navController.currentBackStackEntry?.arguments?.getString("id")?.toLongOrNull() ?: 0L }
    val user by authViewModel.user.collectAsState()
    // A signed-out user becomes 0, and both the load call and the owner check below receive that
    // value.
    val userId = user?.id ?: 0L
    val context = LocalContext.current
    val activity = context as? Activity
    // remember limits the PlayerManagerHolder lookup to once per composition instead of once per
    // recomposition.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    // Kept as a State object rather than unwrapped, and read as playerState.value where the
    // current track is needed.
    val playerState = playerManager.playerState.collectAsState()
    val scope = rememberCoroutineScope()
    val settingsManager = remember { SettingsManager(context) }
    // initial = false treats the user as non-premium until the settings flow emits, so the ad slot
    // gets false on the first frame.
    val isPremium by settingsManager.isPremium.collectAsState(initial = false)
    // These three flags hand off between the list and the overlays after the Box: a row or header
    // button sets one, and the matching sheet or dialog resets it.
    val showEditPlaylistDialog = remember { mutableStateOf(false) }
    val modalVisible = remember { mutableStateOf(false) }
    val selectedTrackForMenu = remember { mutableStateOf<Track?>(null) }

    // Runs again on coming back from the add/sort screens, so their changes show.
    LaunchedEffect(playlistId, userId) {
        // An id of 0 (argument missing or not a number) never reaches load, so the screen falls to
        // the else branch with a null playlist and no tracks.
        if (playlistId > 0) {
            viewModel.load(playlistId, userId)
        }
    }

    val playlist = uiState.playlist
    val tracks = uiState.tracks
    // Both ids must match and userId must be positive, so a signed-out user (0) is never owner,
    // even of a playlist whose userId is 0.
    val isOwner = userId > 0 && playlist?.userId == userId
    // Rebuilt on every recomposition; the name is empty until the playlist loads, while the id is
    // the route id from the start.
    val playbackSource = PlaybackSource(SourceType.PLAYLIST, playlist?.playlistName ?: "", playlistId)

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF121212))) {
        when {
            // The spinner covers only the first load: once a playlist exists, a later reload keeps
            // the list on screen.
            uiState.isLoading && playlist == null -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.primary)
            }
            // An error replaces the page only when nothing is loaded; retry calls refresh rather
            // than load.
            uiState.error != null && playlist == null -> {
                PageLoadError(
                    message = uiState.error ?: "",
                    navController = navController,
                    backIcon = AlbumScreenLambdas.backIcon,
                    retryLabel = AlbumScreenLambdas.retryLabel,
                    onRetry = { viewModel.refresh(playlistId, userId) }
                )
            }
            else -> {
                // Also reached when nothing loaded and nothing failed, so the header items must
                // handle a null playlist and empty tracks.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding() + 80.dp)
                ) {
                    item {
                        with(PlaylistCoverHeader(playlist, tracks, onBack = { navController.popBackStack() })) { invoke() }
                    }
                    item {
                        // The header gets the MutableState flags themselves rather than callbacks,
                        // so setting them from inside it opens the sheet or dialog drawn below.
                        with(
                            PlaylistHeaderItem(
                                playlist = playlist,
                                isOwner = isOwner,
                                tracks = tracks,
                                onNavigateToAddTracks = { navController.navigate("add_to_playlist/$playlistId") },
                                navController = navController,
                                playlistId = playlistId,
                                userId = userId,
                                showEditPlaylistDialog = showEditPlaylistDialog,
                                viewModel = viewModel,
                                context = context,
                                playerManager = playerManager,
                                activity = activity,
                                scope = scope,
                                playbackSource = playbackSource,
                                uiState = uiState,
                                modalVisible = modalVisible,
                                playerState = playerState
                            )
                        ) { Content() }
                    }
                    item { PlaylistAdSlot(isPremium) }
                    // The key joins trackId and position so a track listed twice stays unique:
                    // trackId 42 at indexes 3 and 7 gives "42_3" and "42_7". LazyColumn throws on
                    // duplicate keys. Moving a track therefore changes its key.
                    items(
                        count = tracks.size,
                        key = PlaylistItemKey({ index, item -> "${item.trackId}_$index" }, tracks),
                        contentType = PlaylistItemType(tracks)
                    ) { index ->
                        PlaylistItemContent(
                            index = index,
                            items = tracks,
                            currentTrackId = playerState.value.currentTrack?.trackId,
                            uiState = uiState,
                            activity = activity,
                            scope = scope,
                            playerManager = playerManager,
                            tracks = tracks,
                            playbackSource = playbackSource,
                            selectedTrackForMenu = selectedTrackForMenu
                        )
                    }
                }
            }
        }
    }

    // Track options (the row's "Options" button); the owner may also remove the track.
    TrackOptionsSheet(selectedTrackForMenu, navController, dragHandle = { BottomSheetDefaults.DragHandle(color = Color.Gray) }) { track ->
        if (isOwner) {
            // Only the owner gets the remove option; everyone else gets no extra options.
            listOf(OptionItem(Icons.Default.Delete, "Retirer de cette playlist") {
                selectedTrackForMenu.value = null
                viewModel.removeTrackFromPlaylist(playlistId, track.trackId)
            })
        } else {
            emptyList()
        }
    }

    // Playlist options (the "≡" button)
    if (modalVisible.value) {
        // skipPartiallyExpanded opens the sheet fully at once; dismissing it by drag or outside
        // tap resets modalVisible.
        ModalBottomSheet(
            onDismissRequest = { modalVisible.value = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF1A1A1A),
            dragHandle = { BottomSheetDefaults.DragHandle(color = Color.Gray) }
        ) {
            // A playlist that is not yet loaded counts as not in the library, so the first option
            // reads as an add.
            val inLibrary = playlist?.isInLibrary ?: false
            // Every option hides the sheet before acting, so only one overlay is up at a time; the
            // edit option hands over to the dialog by setting showEditPlaylistDialog.
            val options = buildList {
                // Icon and label follow the same flag; toggleLibrary receives no direction, only
                // the playlist and user ids.
                add(OptionItem(if (inLibrary) Icons.Default.Check else Icons.Default.Add, if (inLibrary) "Retirer de la bibliothèque" else "Ajouter à la bibliothèque") {
                    modalVisible.value = false
                    viewModel.toggleLibrary(playlistId, userId)
                })
                add(OptionItem(Icons.Default.DownloadForOffline, "Télécharger la playlist") {
                    modalVisible.value = false
                    viewModel.downloadFullPlaylist(context)
                })
                // Edit and sort are owner-only; the sort route carries both the playlist id and
                // the user id.
                if (isOwner) {
                    add(OptionItem(Icons.Default.Edit, "Modifier la playlist") {
                        modalVisible.value = false
                        showEditPlaylistDialog.value = true
                    })
                    add(OptionItem(Icons.Default.Shuffle, "Trier les titres") {
                        modalVisible.value = false
                        navController.navigate("edit_playlist_tracks/$playlistId/$userId")
                    })
                }
            }
            options.forEach { OptionItemRow(it) }
            Spacer(Modifier.height(24.dp))
        }
    }

    // The owner's edit dialog ("Modifier")
    if (showEditPlaylistDialog.value && playlist != null) {
        EditPlaylistDialog(
            playlist = playlist,
            tracks = tracks,
            onDismiss = { showEditPlaylistDialog.value = false },
            onSave = { name, desc, cover, onError ->
                viewModel.updatePlaylist(
                    playlistId, userId, name, desc, cover,
                    onSuccess = { showEditPlaylistDialog.value = false },
                    onError = onError
                )
            }
        )
    }
}

// Name, description and cover: a picked image (uploadPickedCover) or a mosaic of the first four
// track covers (uploadPlaylistCover), both uploaded through ImageUtils.uploadImage.
@Composable
private fun EditPlaylistDialog(
    playlist: Playlist,
    tracks: List<Track>,
    onDismiss: () -> Unit,
    onSave: (name: String, desc: String, cover: String?, onError: (String) -> Unit) -> Unit
) {
    // The fields are seeded through remember with no key, so they hold the playlist's values from
    // when the dialog entered composition. The caller removes the dialog when it closes, so each
    // reopening starts again from the current playlist.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var name by remember { mutableStateOf(playlist.playlistName ?: "") }
    var desc by remember { mutableStateOf(playlist.playlistDesc.orEmpty()) }
    // isUploading and uploadedCoverUrl change only through the callbacks passed to the two upload
    // helpers.
    var isUploading by remember { mutableStateOf(false) }
    var uploadedCoverUrl by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // GetContent returns null when the picker is closed without a choice, and then nothing is
    // uploaded.
    val pickCover = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The upload runs in this dialog's coroutine scope, which ends when the dialog leaves
            // composition.
            scope.launch { uploadPickedCover(uri, context, { isUploading = it }, { uploadedCoverUrl = it }) }
        }
    }
    // An upload replaces the cover shown; without one the current cover stays.
    val cover = uploadedCoverUrl ?: playlist.playlistCover

    // The save button is disabled during an upload. It sends the cover shown (the uploaded one or
    // the current one) together with the name and description exactly as typed.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Modifier la playlist") },
        text = {
            Column {
                Box(
                    modifier = Modifier
                        .size(120.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF2A2A2A))
                        .align(Alignment.CenterHorizontally)
                        .testTag("edit_playlist_cover")
                ) {
                    // A null or empty cover leaves only the grey box; the spinner below overlays
                    // it while either upload runs.
                    if (!cover.isNullOrEmpty()) PlaylistCoverImage(coverCard = cover)
                    if (isUploading) CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.primary)
                }
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Both cover buttons are disabled during an upload, so only one runs at a
                    // time; the mosaic button also needs at least one track.
                    TextButton(onClick = { pickCover.launch("image/*") }, enabled = !isUploading) { Text("Choisir une image") }
                    TextButton(
                        onClick = { scope.launch { uploadPlaylistCover(tracks, context, { isUploading = it }, { uploadedCoverUrl = it }) } },
                        enabled = !isUploading && tracks.isNotEmpty()
                    ) { Text("Mosaïque des titres") }
                }
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Nom") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("edit_playlist_name")
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = desc,
                    onValueChange = { desc = it },
                    label = { Text("Description") },
                    modifier = Modifier.fillMaxWidth().testTag("edit_playlist_desc")
                )
                // Shows the message from the last failed save, passed back through onSave's error
                // callback.
                error?.let { Text(it, color = AppColors.Error, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)) }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name, desc, cover) { error = it } }, enabled = !isUploading) { Text("Enregistrer") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Annuler") }
        }
    )
}

// One track of the playlist: a tap plays it, the "Options" button opens the track-options sheet.
@Composable
fun PlaylistTrackRow(
    track: Track,
    isCurrent: Boolean,
    isDownloaded: Boolean,
    onPlay: () -> Unit,
    onOptionsClick: () -> Unit
) {
    // The album cover takes precedence over the track's own cover, in the same order
    // PlaylistGridCover uses.
    CoverListRow(track.album?.coverAlbum ?: track.trackCover, onClick = onPlay) {
        TrackTitleAndArtists(track.trackTitle, track.artist, isCurrent, isDownloaded)
        // The tag includes the track id so tests can reach one specific row's button.
        IconButton(onClick = onOptionsClick, modifier = Modifier.testTag("track_options_${track.trackId}")) {
            Icon(Icons.Default.MoreVert, contentDescription = "Options", tint = Color(0xFFB3B3B3))
        }
    }
}

// A full-width list row (Playlist, Add and Sort tracks, Downloads): the cover, a gap, then the
// row's own content. With onClick the whole row is the tap target.
@Composable
internal fun CoverListRow(
    cover: String?,
    onClick: (() -> Unit)? = null,
    padding: PaddingValues = PaddingValues(horizontal = 20.dp, vertical = 8.dp),
    coverSize: Dp = 48.dp,
    coverCorner: Dp = 4.dp,
    content: @Composable RowScope.() -> Unit
) {
    // clickable comes before padding, so the padding is part of the tap target and ripple; without
    // onClick the row takes no taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The grey background shows while the image loads or when cover is null.
        Image(
            painter = rememberAsyncImagePainter(cover),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(coverSize).clip(RoundedCornerShape(coverCorner)).background(Color(0xFF2A2A2A))
        )
        Spacer(Modifier.width(12.dp))
        content()
    }
}

// The middle of a plain list row (Add and Sort tracks, Downloads): the title over one grey line.
@Composable
internal fun RowScope.TitleOverSubtitle(title: String, subtitle: String, titleColor: Color = Color.White) {
    // weight(1f) takes the width left after the cover, which pushes any trailing content to the
    // right edge; a long title ends in an ellipsis.
    Column(modifier = Modifier.weight(1f)) {
        Text(title, color = titleColor, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(subtitle, color = AppColors.TextSecondary, fontSize = 13.sp, maxLines = 1)
    }
}

// Cover made of the first four track covers (album cover first, as uploadPlaylistCover picks
// them); with fewer than four, the first one fills the box.
@Composable
fun PlaylistGridCover(tracks: List<Track>, modifier: Modifier = Modifier) {
    // take(4) runs before the filters, so a missing cover among the first four is not replaced by
    // the fifth track's. With tracks 1 to 5 and track 2 coverless, covers holds three and the
    // single-image branch is used.
    val covers = tracks.take(4).map { it.album?.coverAlbum ?: it.trackCover }.filterNotNull().filter { it.isNotEmpty() }
    if (covers.size < 4) {
        // With no covers at all, the painter gets null and only the grey background shows.
        Image(
            painter = rememberAsyncImagePainter(covers.firstOrNull()),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier.background(Color(0xFF2A2A2A))
        )
    } else {
        Column(modifier = modifier) {
            for (row in 0..1) {
                Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    for (col in 0..1) {
                        Image(
                            painter = rememberAsyncImagePainter(covers[row * 2 + col]),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.weight(1f).fillMaxHeight()
                        )
                    }
                }
            }
        }
    }
}

// Total length of the tracks (durations in seconds): "1 h 5 min" or "3 min 20 s".
fun formatDuration(tracks: List<Track>): String {
    // A null duration counts as 0 seconds.
    val totalSeconds = tracks.sumOf { it.duration ?: 0 }
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // Seconds are dropped once there is an hour. 3920 s gives hours 1, minutes 320 / 60 = 5, so "1
    // h 5 min". 200 s gives "3 min 20 s".
    return if (hours > 0) "$hours h $minutes min" else "$minutes min $seconds s"
}

// The owner's buttons under the playlist info (Ajouter, Modifier, Trier, Notif)
@Composable
fun PlaylistOwnerButton(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    containerColor: Color = Color(0xFF2A2A2A),
    contentColor: Color = Color.White
) {
    // Clipping before background and clickable keeps both the fill and the ripple inside the
    // rounded corners; the vertical padding stays inside the tap area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(containerColor)
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(icon, contentDescription = null, tint = contentColor, modifier = Modifier.size(20.dp))
        Spacer(Modifier.height(4.dp))
        Text(label, color = contentColor, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}

// A text glyph used as an icon in the playlist's action row ("≡", ">")
@Composable
fun PlaylistScreenIcon(text: String, size: TextUnit, tint: Color = Color(0xFFB3B3B3)) {
    Text(text = text, fontSize = size, color = tint, fontWeight = FontWeight.Bold)
}
