/*
 * Builds the search screen: a query field bound to SearchViewModel, recent-search chips, filter
 * chips and result sections for videos, tracks, albums, artists and playlists. The view model's
 * flows (query, results, video results, loading, error, history) are collected as state, so each
 * emission recomposes the screen, and edits go back through setQuery and removeHistory. The
 * signed-in user's id is handed to the view model before results are used and again whenever it
 * changes. Track taps go to the shared player from PlayerManagerHolder, whose current track drives
 * the highlight in SongRow. A local flag shared with the video rows raises a full-screen loading
 * overlay over everything else.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.VideoItem
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.SearchViewModel

@Composable
fun SearchScreen(navController: NavController, padding: PaddingValues, authViewModel: AuthViewModel) {
    // viewModel() gives the instance scoped to the current ViewModelStoreOwner, so it survives
    // recomposition and keeps its query and results while that owner lives.
    val viewModel: SearchViewModel = viewModel()
    val user = authViewModel.user.collectAsState().value
    // A signed-out user (null) is passed on as id 0, so the view model always receives a non-null
    // id.
    val userId = user?.id ?: 0L
    // Keyed on userId, the effect runs once on entry and again only when the id changes, for
    // example from 0 to the real id after sign-in.
    LaunchedEffect(userId) {
        viewModel.setUserId(userId)
    }
    // A null query is shown as an empty field, which also selects the placeholder and the
    // empty-state branch below.
    val query = viewModel.query.collectAsState().value ?: ""
    val results = viewModel.results.collectAsState().value
    val videoResults = viewModel.videoResults.collectAsState().value
    val isLoading = viewModel.isLoading.collectAsState().value
    val error = viewModel.error.collectAsState().value
    val history = viewModel.history.collectAsState().value
    val context = LocalContext.current
    val activity = context as? Activity
    // remember keeps the first player manager obtained for this composition instead of asking the
    // holder on every recomposition.
    val playerManager = remember { PlayerManagerHolder.get(context) }
    val playerState = playerManager.playerState.collectAsState().value
    // Null when nothing is loaded, so no track row matches and none is highlighted.
    val currentTrackId = playerState.currentTrack?.trackId
    val scope = rememberCoroutineScope()
    // The filter lives only in this composition (remember, not saved state), so it goes back to
    // "all" when the screen is recreated.
    val selectedFilter = remember { mutableStateOf("all") }
    // Passed into each video row so the row can switch the overlay drawn at the end of the outer
    // Box.
    val videoLoading = remember { mutableStateOf(false) }

    // The outer Box stacks the loading overlay over the whole column, because later children of a
    // Box are drawn on top.
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xFF0F0F0F), Color(0xFF070707))))
                .padding(padding)
                .padding(16.dp),
        ) {
            Text("Search", fontSize = 28.sp, color = Color.White, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))

            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF2B2B2B))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Search, contentDescription = null, tint = Color(0xFFB3B3B3))
                Spacer(Modifier.width(8.dp))
                // The field is fully controlled: it shows whatever the query flow emits, so a
                // keystroke appears only once setQuery updates that flow.
                BasicTextField(
                    value = query,
                    onValueChange = { viewModel.setQuery(it) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        if (query.isEmpty()) Text("Songs, videos, artists, or albums", color = AppColors.TextSecondary)
                        innerTextField()
                    }
                )
            }

            // Recent searches are offered only while the field is empty; typing one character
            // hides the row.
            if (history.isNotEmpty() && query.isEmpty()) {
                Spacer(Modifier.height(10.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
                    // Chips are positioned by index with no key, so removing an entry shifts every
                    // later chip left by one slot.
                    items(history.size) { idx ->
                        val item = history[idx]
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(18.dp))
                                .background(Color(0xFF26453E))
                                .clickable(onClick = SetQueryAction(viewModel, item))
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        ) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Search, contentDescription = null, tint = Color.White, modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(6.dp))
                                Text(item, color = Color.White)
                                Spacer(Modifier.width(6.dp))
                                // The close icon has its own clickable inside the chip's, and the
                                // inner one takes the tap, so tapping the cross removes the entry
                                // without running the chip's own action.
                                Icon(
                                    Icons.Default.Close,
                                    contentDescription = "Remove",
                                    tint = Color.White,
                                    modifier = Modifier
                                        .size(14.dp)
                                        .clickable { viewModel.removeHistory(item) }
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            // The first value of each pair is what selectedFilter holds and what the result
            // sections test; the second is the chip label.
            val filterItems = listOf("all" to "All", "tracks" to "Songs", "videos" to "Videos", "albums" to "Albums", "artists" to "Artists")
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips are keyed by their filter key; TabItemContent draws each one and writes its
                // key into selectedFilter.
                items(
                    count = filterItems.size,
                    key = TabKeyFunction({ it.first }, filterItems),
                    contentType = TabContentTypeFunction({ null }, filterItems),
                    itemContent = TabItemContent(filterItems, selectedFilter)
                )
            }
            Spacer(Modifier.height(12.dp))

            // Branches are checked in order. An empty query with no results shows the empty state
            // even while loading; otherwise loading wins over everything else. An error only
            // replaces the list when results is null: with results present and error set, the old
            // results stay on screen.
            when {
                query.isEmpty() && results == null -> {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.Search, contentDescription = null, tint = Color(0xFF282828), modifier = Modifier.size(72.dp))
                            Spacer(Modifier.height(16.dp))
                            Text("Explore Teezer Prime", fontSize = 18.sp, color = Color.White)
                            Text("Find songs and video clips", color = AppColors.TextSecondary)
                        }
                    }
                }
                isLoading -> {
                    // weight(1f) makes the spinner fill the height left in the Column under the
                    // header and chips.
                    Box(Modifier.fillMaxSize().weight(1f), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = AppColors.primary)
                    }
                }
                // A failed search with no results to keep shows its error.
                error != null && results == null -> {
                    Text(error, color = AppColors.TextSecondary)
                }
                else -> {
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxSize()) {
                        // Each section follows the same rule: it appears when it has items and the
                        // filter is either "all" or its own key, so "all" stacks every non-empty
                        // section in the order videos, tracks, albums, artists, playlists.
                        if (videoResults.isNotEmpty() && (selectedFilter.value == "all" || selectedFilter.value == "videos")) {
                            item { SearchSection("Videos") }
                            // Videos are keyed by their id. Playback needs an Activity; when the
                            // context is not one, a video tap does nothing and shows no message.
                            // videoLoading is set while the stream is looked up and cleared when
                            // the lookup ends.
                            items(
                                count = videoResults.size,
                                key = VideoKeyFunction({ it.id }, videoResults),
                                contentType = VideoContentTypeFunction(VideoContentTypeNone, videoResults)
                            ) { idx ->
                                Box(Modifier.padding(horizontal = 16.dp)) {
                                    // VideoItemContent returns the row's content, which is called
                                    // at once with this item scope and the index of the video to
                                    // draw.
                                    VideoItemContent(videoResults, activity, scope, viewModel, playerManager, navController, videoLoading)(this@items, idx)
                                }
                            }
                        }

                        // With no results object every section list falls back to empty, so the
                        // matching sections are skipped rather than failing.
                        val tracks = results?.tracks ?: emptyList()
                        if (tracks.isNotEmpty() && (selectedFilter.value == "all" || selectedFilter.value == "tracks")) {
                            item { SearchSection("Tracks") }
                            items(tracks.size) { idx ->
                                val track = tracks[idx]
                                Box(Modifier.padding(horizontal = 16.dp)) {
                                    // Highlighting compares track ids, so the row of the track
                                    // loaded in the player is coloured even if it was started from
                                    // another screen.
                                    SongRow(song = track, isPlaying = currentTrackId == track.trackId) {
                                        // Without an Activity the tap only shows a short Toast and
                                        // returns before any ad or playback is attempted.
                                        if (activity == null) {
                                            android.widget.Toast.makeText(context, "Ouverture du clip impossible", android.widget.Toast.LENGTH_SHORT).show()
                                            return@SongRow
                                        }
                                        // The ad comes first; playback then runs inside scope,
                                        // so it is tied to this screen's composition and stops
                                        // when the screen leaves it. The results are the queue.
                                        TryShowAdAndPlay(activity, scope, playerManager, track, tracks).invoke()
                                    }
                                }
                            }
                        }

                        val albums = results?.albums ?: emptyList()
                        if (albums.isNotEmpty() && (selectedFilter.value == "all" || selectedFilter.value == "albums")) {
                            item { SearchSection("Albums") }
                            // All albums go into a single list item; SearchAlbumRow builds that
                            // item's content and it is called with this item scope.
                            item { SearchAlbumRow(albums, navController, userId, context)(this) }
                        }

                        val artists = results?.artists ?: emptyList()
                        if (artists.isNotEmpty() && (selectedFilter.value == "all" || selectedFilter.value == "artists")) {
                            item { SearchSection("Artists") }
                            item { ArtistRowItem(artists, navController, userId, context)(this) }
                        }

                        val playlists = results?.playlists ?: emptyList()
                        // Playlists appear only when the filter value is "all" or "playlists".
                        if (playlists.isNotEmpty() && (selectedFilter.value == "all" || selectedFilter.value == "playlists")) {
                            item { SearchSection("Playlists") }
                            item { SearchPlaylistsRow(playlists, navController, context)(this) }
                        }
                        // Trailing blank space of 100dp after the last section lets the final rows
                        // scroll up past the bottom edge.
                        item { Spacer(Modifier.height(100.dp)) }
                    }
                }
            }
        }

        if (videoLoading.value) {
            // The overlay darkens the whole screen at 70% opacity and keeps the screen padding so
            // its spinner and text stay centred inside the content area.
            Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(padding).clickable(enabled = false) {}, contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = AppColors.primary)
                    Spacer(Modifier.height(16.dp))
                    Text("Chargement du clip...", color = Color.White, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Shows one video result as a row: a fixed 120 by 68 dp cropped thumbnail with a dimmed play icon
 * over it, then the title on up to two lines and the artist names on one line. The whole row is a
 * single tap target that calls onClick.
 */
@Composable
fun VideoSearchResultItem(video: VideoItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Miniature vidéo à taille fixe
        Box(
            modifier = Modifier
                .width(120.dp)
                .height(68.dp)
                .clip(RoundedCornerShape(8.dp))
        ) {
            Image(
                painter = rememberAsyncImagePainter(video.thumbnail),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Icône play par-dessus la miniature
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White, modifier = Modifier.size(24.dp))
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all width left after the thumbnail and spacer, so long
        // titles wrap or ellipsize instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = video.title,
                fontSize = 15.sp,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = video.artists?.joinToString(", ") ?: "",
                fontSize = 12.sp,
                color = Color.Gray,
                maxLines = 1
            )
        }
    }
}

/** Title of one result section (Videos, Tracks, Albums...). */
@Composable
fun SearchSection(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 16.dp),
        color = Color.White,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * One track of the results: cover, title and artists. The playing track's title is drawn in the
 * primary colour. The whole row is one tap target.
 */
@Composable
fun SongRow(song: Track, isPlaying: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = rememberAsyncImagePainter(song.trackCover ?: song.album?.coverAlbum),
            contentDescription = null,
            modifier = Modifier
                .size(50.dp)
                .clip(RoundedCornerShape(6.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = song.trackTitle,
                fontSize = 15.sp,
                color = if (isPlaying) AppColors.primary else Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = song.artist?.joinToString(", ", transform = ArtistNameTransform) ?: "",
                fontSize = 12.sp,
                color = AppColors.TextSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
