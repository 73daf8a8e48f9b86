/*
 * Shows one album: loading is started through AlbumViewModel, keyed on the album and user ids, and
 * the page then renders a spinner, an error page or a LazyColumn with one header item and one row
 * per track. The view model's uiState, the shared player's state and a remembered selected-track
 * slot are read here and handed down, so the track rows and the options sheet work on the same
 * MutableState and the rows can mark the track the player is on. Playback is launched in the
 * screen's coroutine scope and needs the context to be an Activity. The file also holds the error
 * page shared with the Artist and Playlist pages, the track row parts and the mapping from
 * album-page tracks to player tracks.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackAlbumPage
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.SourceType
import com.music.teezerprime.ui.viewmodel.AlbumViewModel
import kotlinx.coroutines.launch

// Album page (route album/{albumId}/{userId}): cover header with favourite, download and
// play-album buttons, then the numbered tracks; a track's options open a bottom sheet.
@Composable
fun AlbumScreen(
    navController: NavController,
    albumId: Long,
    userId: Long
) {
    val viewModel: AlbumViewModel = viewModel()
    // Kept as a State object rather than delegated with by, so the same object can be handed to
    // helpers such as AlbumFavoriteIcon, AlbumTrackItem and showAdThenPlayAlbum.
    val state = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Null when the context is not an Activity; the play button's check below then makes taps do
    // nothing.
    val activity = context as? Activity
    // remember calls PlayerManagerHolder.get only once while this screen stays composed, instead
    // of on every recomposition.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    val playerState = playerManager.playerState.collectAsState()
    val scope = rememberCoroutineScope()
    // One slot shared by every track row and the options sheet at the end; a row writes the chosen
    // track into it.
    val selectedTrackForOptions = remember { mutableStateOf<Track?>(null) }

    // Runs on first composition and again whenever albumId or userId changes, cancelling the
    // previous run.
    LaunchedEffect(albumId, userId) {
        viewModel.loadAlbum(albumId, userId)
    }

    val album = state.value.album
    // Rebuilt on every recomposition; until the album arrives its title part is an empty string.
    val playbackSource = PlaybackSource(SourceType.ALBUM, album?.title ?: "", albumId)

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF121212))) {
        // Both of the first branches require album to be null, so reloading an album that is
        // already shown keeps the page on screen instead of swapping to the spinner.
        when {
            album == null && state.value.isLoading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.primary)
            }
            // Not loading and still no album: the view model's error, or the fallback text, with a
            // retry that calls loadAlbum again with the same ids.
            album == null -> {
                PageLoadError(
                    message = state.value.error ?: "Album introuvable",
                    navController = navController,
                    backIcon = AlbumScreenLambdas.backIcon,
                    retryLabel = AlbumScreenLambdas.retryLabel,
                    onRetry = { viewModel.loadAlbum(albumId, userId) }
                )
            }
            else -> {
                // Past the null checks album is smart-cast to non-null, so the header below reads
                // its fields directly.
                val tracks = state.value.tracks
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 160.dp)
                ) {
                    // The whole header is one lazy item, so it scrolls away together with the
                    // tracks.
                    item {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            IconButton(
                                onClick = { navController.popBackStack() },
                                modifier = Modifier.statusBarsPadding().padding(8.dp),
                                content = AlbumScreenLambdas.backIcon
                            )
                            Image(
                                painter = rememberAsyncImagePainter(album.coverXl ?: album.cover),
                                contentDescription = album.title,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .size(240.dp)
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color(0xFF2A2A2A))
                            )
                            Text(
                                text = album.title ?: "",
                                modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 16.dp),
                                color = Color.White,
                                fontSize = 24.sp,
                                fontWeight = FontWeight.Bold
                            )
                            // The artist name leads to the first contributor's page.
                            Text(
                                text = album.contributors?.joinToString(", ") { it.name ?: "" } ?: "",
                                modifier = Modifier
                                    .padding(horizontal = 20.dp, vertical = 4.dp)
                                    .clickable(enabled = !album.contributors.isNullOrEmpty()) {
                                        // The clickable is enabled only for a non-empty list, so
                                        // the !! and first() here cannot throw; contributors with
                                        // ids 5 and 9 and user 7 give artist/5/7.
                                        navController.navigate("artist/${album.contributors!!.first().id}/$userId")
                                    },
                                color = Color.White,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Medium
                            )
                            // Without a release date this line is left out entirely.
                            album.releaseDate?.let {
                                Text(
                                    text = "Sortie : $it",
                                    modifier = Modifier.padding(horizontal = 20.dp),
                                    color = AppColors.TextSecondary,
                                    fontSize = 13.sp
                                )
                            }
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The view model takes the user id first, then the album id.
                                // AlbumFavoriteIcon(state) returns a composable that is invoked in
                                // place as the button's content.
                                IconButton(
                                    onClick = { viewModel.toggleFavorite(userId, albumId) },
                                    modifier = Modifier.testTag("album_favorite")
                                ) { AlbumFavoriteIcon(state)() }
                                // Disabled while the state's isDownloadingAlbum flag is set, so
                                // taps cannot start a second album download in the meantime.
                                IconButton(
                                    onClick = { viewModel.downloadAlbum(context) },
                                    enabled = !state.value.isDownloadingAlbum,
                                    modifier = Modifier.testTag("album_download")
                                ) { AlbumDownloadIcon(state)() }
                                // The weighted spacer takes all free width and pushes the play
                                // button to the right end of the row.
                                Spacer(modifier = Modifier.weight(1f))
                                // Play the album from its first track, after the ad if one is due.
                                Box(
                                    modifier = Modifier
                                        .size(56.dp)
                                        .clip(CircleShape)
                                        .background(AppColors.primary)
                                        .testTag("album_play")
                                        .clickable {
                                            // An empty album or a non-Activity context makes the
                                            // tap do nothing.
                                            if (tracks.isNotEmpty() && activity != null) {
                                                // The coroutine belongs to rememberCoroutineScope
                                                // and is cancelled when the screen leaves
                                                // composition; the same scope is passed in as well.
                                                scope.launch {
                                                    showAdThenPlayAlbum(activity, scope, state, album, playerManager, playbackSource)
                                                }
                                            }
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    AlbumScreenLambdas.playAlbumIcon()
                                }
                            }
                        }
                    }
                    // Keys join the track id with the position, so a track listed twice still has
                    // a unique key; id 42 at positions 0 and 5 gives 42_0 and 42_5. AlbumTrackItem
                    // builds a row object that is then called with this LazyItemScope and the
                    // index.
                    items(
                        count = tracks.size,
                        key = IndexedItemKey(tracks) { index, track -> "${track.id}_$index" },
                        contentType = IndexedItemNoContentType(tracks)
                    ) { index ->
                        AlbumTrackItem(
                            items = tracks,
                            album = album,
                            currentTrackId = playerState.value.currentTrack?.trackId,
                            activity = activity,
                            scope = scope,
                            state = state,
                            playerManager = playerManager,
                            playbackSource = playbackSource,
                            selectedTrackForOptions = selectedTrackForOptions
                        )(this, index)
                    }
                }
            }
        }
    }

    // Track options (the row's "Options" button)
    TrackOptionsSheet(selectedTrackForOptions, navController, dragHandle = AlbumScreenLambdas.dragHandle)
}

// The Album, Artist and Playlist pages when there is nothing to show: a back button at the top,
// then the error in the middle with a retry button.
@Composable
internal fun BoxScope.PageLoadError(
    message: String,
    navController: NavController,
    backIcon: @Composable () -> Unit,
    retryLabel: @Composable RowScope.() -> Unit,
    onRetry: () -> Unit
) {
    // As the first child of the caller's Box the back button sits at the top start; it pads for
    // the status bar itself because the pages' Box does not.
    IconButton(
        onClick = { navController.popBackStack() },
        modifier = Modifier.statusBarsPadding().padding(8.dp),
        content = backIcon
    )
    // Being a BoxScope extension is what lets this column centre itself in the caller's Box with
    // align.
    Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = Color.White, modifier = Modifier.padding(16.dp))
        Button(
            onClick = onRetry,
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary),
            content = retryLabel
        )
    }
}

// One numbered track of the album: a tap plays it, the options button opens the track sheet.
@Composable
fun AlbumTrackRow(
    index: Int,
    track: Track,
    isCurrent: Boolean,
    isDownloaded: Boolean,
    onPlay: (Track) -> Unit,
    onOptions: (Track) -> Unit
) {
    // clickable comes before padding, so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("album_track_${track.trackId}")
            .clickable { onPlay(track) }
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The number is shown as passed, with no offset added, so the caller decides where
        // counting starts; it turns to the primary colour for the playing track.
        Text(
            text = index.toString(),
            modifier = Modifier.width(32.dp),
            color = if (isCurrent) AppColors.primary else AppColors.TextSecondary,
            fontSize = 14.sp
        )
        TrackTitleAndArtists(track.trackTitle, track.artist, isCurrent, isDownloaded)
        // Options passes the row's track back up; the caller decides what opening the sheet means.
        IconButton(
            onClick = { onOptions(track) },
            modifier = Modifier.testTag("track_options_${track.trackId}"),
            content = AlbumScreenLambdas.trackOptionsIcon
        )
    }
}

// The middle of a track row (Album, Artist, Playlist): the title, in the primary colour while the track
// plays, over its artists, one line each; a downloaded track has the download mark before them.
@Composable
internal fun RowScope.TrackTitleAndArtists(title: String, artists: List<Artist>?, isCurrent: Boolean, isDownloaded: Boolean = false) {
    // weight(1f) needs the RowScope receiver; it gives the text all width left over by the fixed
    // parts, so the options button stays at the row's end.
    Column(modifier = Modifier.weight(1f)) {
        Text(
            text = title,
            color = if (isCurrent) AppColors.primary else Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The mark and its 4dp gap are added only for downloaded tracks, so the artist text
            // starts at the left edge otherwise.
            if (isDownloaded) {
                Icon(Icons.Default.DownloadForOffline, contentDescription = "Téléchargé", tint = AppColors.primary, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(4.dp))
            }
            // Null artist names become empty strings and a null list gives an empty line; artists
            // A and B read "A, B".
            Text(
                text = artists?.joinToString(", ") { it.name ?: "" } ?: "",
                color = AppColors.TextSecondary,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

// A track of the album page as the player takes it; every track shows the album's cover.
internal fun TrackAlbumPage.toTrack(cover: String?): Track = Track(
    trackId = id,
    trackTitle = title ?: "",
    artist = contributors?.map { Artist(id = it.id, name = it.name, pictureXl = it.pictureXl) },
    trackCover = cover,
    duration = duration,
    previewUrl = preview,
    album = album?.let { Album(albumId = it.id, albumTitle = it.title, coverAlbum = it.cover ?: cover) }
)
