/*
 * Shows one artist: loading is started through ArtistViewModel for the given user, and the page
 * then renders either a LazyColumn of sections, a spinner or the shared error page. Each section
 * appears only when its list, or the bio, is non-empty. The popular tracks are mapped once to
 * player tracks, so the header actions and every row hand the same list to the shared player
 * manager. Video taps go through onArtistVideoClick, which receives a flag that draws a spinner
 * over the page. The rows, cards and mapping used by this page follow the screen.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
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
import com.music.teezerprime.data.model.AlbumByArtist
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.ArtistVideo
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackByArtist
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.SourceType
import com.music.teezerprime.ui.viewmodel.ArtistViewModel

// Artist page (route artist/{artistId}/{userId}): header, follow and play-all, then popular
// tracks, albums, the artist's playlists, videos, the bio and related artists; a track's options
// open a bottom sheet.
@Composable
fun ArtistScreen(
    navController: NavController,
    artistId: Long,
    userId: Long,
    viewModel: ArtistViewModel = viewModel()
) {
    // Kept as a State object so it can be handed to ArtistHeaderActions as is.
    val state = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val activity = context as? Activity
    // remember calls PlayerManagerHolder.get only once while this screen stays composed.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    val playerState = playerManager.playerState.collectAsState()
    val scope = rememberCoroutineScope()
    val selectedTrackForOptions = remember { mutableStateOf<Track?>(null) }
    // Passed to onArtistVideoClick; while it is true a spinner is drawn over the page.
    val isFetchingVideo = remember { mutableStateOf(false) }

    // Runs on first composition and again whenever artistId or userId changes.
    LaunchedEffect(artistId, userId) {
        viewModel.loadArtist(artistId, userId)
    }

    val data = state.value.artistData

    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF121212))) {
        // Data is checked first, so artist data already shown stays on screen during a reload; the
        // spinner appears only when there is none.
        when {
            data != null -> {
                // Null sections become empty lists and are then skipped below.
                val topTracks = data.topTracks.orEmpty()
                val albums = data.albums.orEmpty()
                val playlists = data.playlists.orEmpty()
                val videos = data.videos.orEmpty()
                val related = data.relatedArtists.orEmpty()
                val bio = state.value.bio
                // remember keyed on topTracks redoes the mapping only when the list changes, not
                // on every recomposition.
                val mappedTracksForPlayer = remember(topTracks) { topTracks.map { it.toTrack() } }
                // An artist with no name gives an empty title part.
                val playbackSource = PlaybackSource(SourceType.ARTIST, data.artist?.name ?: "", artistId)

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 160.dp)
                ) {
                    // ArtistHeaderItem builds an object that is then invoked with this
                    // LazyItemScope.
                    item { ArtistHeaderItem(data, navController)(this) }
                    item {
                        ArtistHeaderActions(
                            viewModel = viewModel,
                            userId = userId,
                            artistId = artistId,
                            mappedTracksForPlayer = mappedTracksForPlayer,
                            activity = activity,
                            scope = scope,
                            playerManager = playerManager,
                            playbackSource = playbackSource,
                            state = state
                        )
                    }
                    // The whole popular section is left out when the context is not an Activity,
                    // since each row is given that activity for playback.
                    if (topTracks.isNotEmpty() && activity != null) {
                        item(content = ArtistScreenLambdas.popularTracksHeader)
                        // No key is given, so these rows are identified by position.
                        items(count = topTracks.size) { index ->
                            ArtistTracksItemContent(
                                items = topTracks,
                                index = index,
                                currentTrackId = playerState.value.currentTrack?.trackId,
                                activity = activity,
                                scope = scope,
                                playerManager = playerManager,
                                mappedTracksForPlayer = mappedTracksForPlayer,
                                playbackSource = playbackSource,
                                selectedTrackForOptions = selectedTrackForOptions
                            )
                        }
                    }
                    if (albums.isNotEmpty()) {
                        item(content = ArtistScreenLambdas.albumsHeader)
                        item { ArtistAlbumsRow(albums, navController, userId)(this) }
                    }
                    if (playlists.isNotEmpty()) {
                        item(content = ArtistScreenLambdas.playlistsHeader)
                        item { ArtistPlaylistRow(playlists, navController) }
                    }
                    if (videos.isNotEmpty()) {
                        item(content = ArtistScreenLambdas.videosHeader)
                        item {
                            // A horizontal LazyRow inside an item of the vertical LazyColumn is
                            // allowed; only nesting in the same direction fails.
                            LazyRow(
                                contentPadding = PaddingValues(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(16.dp)
                            ) {
                                items(videos) { video ->
                                    ArtistVideoCard(video) {
                                        // Everything the handler needs is passed in, including the
                                        // whole video list, the page data and the fetching flag.
                                        onArtistVideoClick(
                                            activity, scope, viewModel, video, videos, playerManager,
                                            playbackSource, navController, artistId, data, isFetchingVideo
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // A null or empty bio leaves out both the header and the text.
                    if (!bio.isNullOrEmpty()) {
                        item(content = ArtistScreenLambdas.aboutArtistHeader)
                        item {
                            Text(
                                text = bio,
                                modifier = Modifier.padding(horizontal = 20.dp),
                                color = AppColors.TextSecondary,
                                fontSize = 14.sp
                            )
                        }
                    }
                    if (related.isNotEmpty()) {
                        item(content = ArtistScreenLambdas.relatedArtistsHeader)
                        item { RelatedArtistsRow(related, navController, userId) }
                    }
                }
                // While a video's stream URL is being fetched
                if (isFetchingVideo.value) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.primary)
                }
            }
            // No data yet and still loading.
            state.value.isLoading -> {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AppColors.primary)
            }
            else -> {
                // Not loading and no data: the view model's error, or the fallback text, with a
                // retry that calls loadArtist again.
                PageLoadError(
                    message = state.value.error ?: "Artiste introuvable",
                    navController = navController,
                    backIcon = ArtistScreenLambdas.backIcon,
                    retryLabel = ArtistScreenLambdas.retryLabel,
                    onRetry = { viewModel.loadArtist(artistId, userId) }
                )
            }
        }
    }

    // Track options (the row's "Options" button)
    TrackOptionsSheet(selectedTrackForOptions, navController, dragHandle = ArtistScreenLambdas.dragHandle)
}

// One numbered popular track: a tap plays it, the options button opens the track sheet.
@Composable
fun ArtistTrackRow(
    index: Int,
    track: TrackByArtist,
    isCurrentTrack: Boolean,
    onPlayAction: () -> Unit,
    onOptionsAction: (TrackByArtist) -> Unit
) {
    // The play action takes no track, so the caller binds the track and index; clickable before
    // padding makes the padded area tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("artist_track_${track.trackId}")
            .clickable(onClick = onPlayAction)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The number is shown as passed, with no offset, and turns to the primary colour for the
        // playing track.
        Text(
            text = index.toString(),
            modifier = Modifier.width(28.dp),
            color = if (isCurrentTrack) AppColors.primary else AppColors.TextSecondary,
            fontSize = 14.sp
        )
        // The album cover is preferred, with the track's own cover as fallback.
        Image(
            painter = rememberAsyncImagePainter(track.album?.coverAlbum ?: track.trackCover),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(48.dp).clip(RoundedCornerShape(4.dp)).background(Color(0xFF2A2A2A))
        )
        Spacer(Modifier.width(12.dp))
        // isDownloaded is left at its default of false, so these rows never show the download
        // mark.
        TrackTitleAndArtists(track.trackTitle, track.artist, isCurrentTrack)
        IconButton(
            onClick = { onOptionsAction(track) },
            modifier = Modifier.testTag("track_options_${track.trackId}"),
            content = ArtistScreenLambdas.trackOptionsIcon
        )
    }
}

// An album of the artist: square cover, title and release year.
@Composable
fun ArtistAlbumCard(album: AlbumByArtist, onClick: () -> Unit) {
    // take(4) keeps the year of a date such as 2019-05-03, giving 2019; a shorter string is kept
    // whole, and a null date shows no subtitle.
    ArtistCoverCard(album.cover, album.title, album.releaseDate?.take(4), onClick)
}

// A playlist featuring the artist: square cover and name.
@Composable
fun ArtistPlaylistCard(playlist: Playlist, onClick: () -> Unit) {
    // Playlists have no subtitle, so only the cover and name show.
    ArtistCoverCard(playlist.playlistCover, playlist.playlistName, subtitle = null, onClick)
}

// A card of the artist page's album and playlist rows: 140dp square cover, title, and the
// subtitle below when there is one.
@Composable
private fun ArtistCoverCard(cover: String?, title: String, subtitle: String?, onClick: () -> Unit) {
    // The fixed 140dp width keeps the title within the cover's width, wrapping to at most two
    // lines.
    Column(modifier = Modifier.width(140.dp).clickable(onClick = onClick)) {
        Image(
            painter = rememberAsyncImagePainter(cover),
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(140.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF2A2A2A))
        )
        Text(
            text = title,
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2
        )
        // The subtitle line exists only when a subtitle is given.
        subtitle?.let {
            Text(text = it, color = AppColors.TextSecondary, fontSize = 12.sp, maxLines = 1)
        }
    }
}

// A video of the artist: 16:9 thumbnail and title.
@Composable
private fun ArtistVideoCard(video: ArtistVideo, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(200.dp)
            .testTag("artist_video_${video.videoId}")
            .clickable(onClick = onClick)
    ) {
        // 112dp is 200dp × 9 / 16 = 112.5, rounded down; the clipped dark box shows under the
        // thumbnail.
        Box(modifier = Modifier.width(200.dp).height(112.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF2A2A2A))) {
            Image(
                painter = rememberAsyncImagePainter(video.thumbnail),
                contentDescription = video.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        }
        // Long titles wrap to two lines and are then cut with an ellipsis.
        Text(
            text = video.title,
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 14.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}

// A related artist: round picture and name; a tap opens that artist's page.
@Composable
fun RelatedArtistItem(artist: Artist, navController: NavController, userId: Long) {
    // The action is remembered with artist and userId as keys, so it is rebuilt only when one of
    // those changes.
    ArtistCard(artist, onClick = remember(artist, userId) { ArtistNavigateAction(navController, artist, userId) })
}

// A popular track of the artist page as the player takes it.
internal fun TrackByArtist.toTrack(): Track = Track(
    trackId = trackId,
    trackTitle = trackTitle,
    artist = artist,
    trackCover = trackCover,
    duration = duration,
    previewUrl = previewUrl,
    isFavorite = isFavorite,
    album = album
)
