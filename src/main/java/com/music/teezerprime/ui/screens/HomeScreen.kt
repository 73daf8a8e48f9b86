/*
 * Builds the home feed. HomeScreen reads loading, error, home data and recent activity from
 * HomeViewModel and the user from AuthViewModel. Once a positive user id is known it asks the view
 * model to load, then shows a spinner, an error with a retry button, or HomeContent. HomeContent
 * lays out one LazyColumn with a header, greeting, ad slot, recent activity and the recommendation
 * sections. Each recommendation section is added only when its HomeData list is non-empty. The
 * card composables turn model objects into tappable tiles that navigate by route strings such as
 * album/<id>/<userId>, while a tap on a recent track goes through the reward ad manager before
 * playback.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.api.RecentDataResponse
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.HomeData
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.RecentTrack
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.HomeViewModel
import com.music.teezerprime.utils.SettingsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders whichever of loading, error or data the view model currently reports; it keeps no state
 * of its own apart from remembered helpers, and it only passes navController and playerManager
 * down to HomeContent.
 */
@Composable
fun HomeScreen(
    navController: NavController,
    padding: PaddingValues,
    authViewModel: AuthViewModel,
    playerManager: PlayerManager
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // HomeViewModel and its loaded data survive recomposition.
    val viewModel: HomeViewModel = viewModel()
    // Each flow is read as Compose State, so any new value from the view model recomposes this
    // screen.
    val homeData by viewModel.homeData.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val recentActivity by viewModel.recentActivity.collectAsState()
    val context = LocalContext.current
    
    // Get user ID from AuthViewModel
    val user by authViewModel.user.collectAsState()
    // Until the user is known the id is 0, which the LaunchedEffect below treats as not ready and
    // skips loading.
    val userId = user?.id ?: 0L
    // Remembered so that one SettingsManager is created while this screen stays composed, instead
    // of one on every recomposition.
    val settingsManager = remember { SettingsManager(context) }
    // Until the settings flow emits, the user counts as not premium, so the ad slot first receives
    // false.
    val isPremium by settingsManager.isPremium.collectAsState(initial = false)
    
    // Detect country from the device locale
    val userCountry = remember {
        try {
            // locales[0] is the primary locale. A blank country code, as with a language-only
            // locale, falls back to "US", and an exception while reading the configuration gives
            // "US" as well.
            val locale = context.resources.configuration.locales[0]
            locale.country.ifBlank { "US" }
        } catch (e: Exception) {
            "US"
        }
    }
    
    // Use user's country if available, otherwise use detected country
    val finalCountry = user?.country ?: userCountry
    
    // Load home data when userId is available
    LaunchedEffect(userId) {
        // The effect is keyed only on userId. It reruns when the id changes, for example from 0 to
        // a real id, but not when finalCountry alone changes.
        if (userId > 0) {
            viewModel.loadHomeDataWithAutoDetection(userId, finalCountry)
        }
    }

    // background comes before padding in the chain, so the gradient fills the whole area including
    // the padded edges, while content is placed inside the padding.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color(0xFF1A1A1A),
                        Color(0xFF121212),
                        Color.Black
                    )
                )
            )
            .padding(padding),
        contentAlignment = Alignment.TopStart
    ) {
        // Branch order sets priority: while loading, the spinner hides any old error or data, and
        // an error hides data. If none of the three holds, the box stays empty.
        when {
            isLoading -> {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = AppColors.primary
                )
            }
            error != null -> {
                Column(
                    modifier = Modifier
                        .align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // error is a delegated property, so the compiler cannot smart-cast it after
                    // the null check; the elvis supplies a non-null String for Text.
                    Text(
                        text = error ?: "Unknown error",
                        color = Color.White,
                        modifier = Modifier.padding(16.dp)
                    )
                    // Retry repeats the same load call that the effect makes, with the current
                    // userId and country.
                    Button(
                        onClick = { viewModel.loadHomeDataWithAutoDetection(userId, finalCountry) }
                    ) {
                        Text("Retry")
                    }
                }
            }
            homeData != null -> {
                // The !! is needed because a delegated property cannot be smart-cast; the branch
                // condition has just checked that homeData is not null.
                val data = homeData!!
                // Falls back to a fixed display name when no user is loaded; ChipsHeader shows
                // only its first letter.
                val userName = user?.name ?: "Utilisateur"
                HomeContent(
                    data = data,
                    recentData = recentActivity,
                    navController = navController,
                    playerManager = playerManager,
                    userId = userId,
                    username = userName,
                    isPremium = isPremium
                )
            }
        }
    }
}

/**
 * Builds the scrolling feed from data that is already loaded and does no loading itself. Every
 * section backed by a HomeData list is added only when that list is non-empty, so no title appears
 * above an empty row.
 */
@Composable
fun HomeContent(
    data: HomeData,
    recentData: RecentDataResponse?,
    navController: NavController,
    playerManager: PlayerManager,
    userId: Long,
    username: String,
    isPremium: Boolean
) {
    // Get current greeting based on time of day
    val greeting = remember {
        // remember with no keys computes the greeting once, when HomeContent enters composition,
        // so it does not change while the screen stays shown. HOUR_OF_DAY runs 0 to 23 in the
        // default time zone: 11 gives "Good morning", 12 through 17 give "Good afternoon" and 18
        // onward gives "Good evening".
        val calendar = java.util.Calendar.getInstance()
        val hour = calendar.get(java.util.Calendar.HOUR_OF_DAY)
        when {
            hour < 12 -> "Good morning"
            hour < 18 -> "Good afternoon"
            else -> "Good evening"
        }
    }

    // The scope follows HomeContent's place in composition, so coroutines started from it are
    // cancelled when HomeContent leaves; here it is handed only to RecentActivityItem.
    val scope = rememberCoroutineScope()

    // Holds the selected chip, starting at "Tout"; it survives recomposition, and only ChipsHeader
    // receives it.
    val selectedGreetingTab = remember { mutableStateOf("Tout") }

    val greetingChips = listOf("Tout", "Wrapped", "Musique")

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 100.dp)
    ) {
        //HEADER: user and filter chips
        item {
            ChipsHeader(
                userName = username,
                chips = greetingChips,
                selectedChip = selectedGreetingTab
            )
        }

        //GREETING
        item {
            // GreetingItem returns a function that takes the item scope; it is called at once with
            // this, the LazyItemScope of the enclosing item. The other ...Item calls inside item
            // blocks follow the same pattern.
            GreetingItem(greeting = greeting, navController = navController)(this)
        }

        item {
            NativeAdItem(isPremium = isPremium)(this)
        }
        
        //RECENT ACTIVITY: Grid display
        item {
            // Added on every composition, even when recentData is null; it is the only item in
            // this list that receives the player manager and the coroutine scope.
            RecentActivityItem(
                recentActivity = recentData,
                navController = navController,
                userId = userId,
                data = data,
                playerManager = playerManager,
                scope = scope
            )(this)
        }

        
        //ALBUMS RECOMMENDATION
        if (data.albumsRecommendation.isNotEmpty()) {
            item {
                // The title and its row are separate list items, so the title is its own entry in
                // the column.
                SectionHeader("Nouveautés recommandées")
            }
            item {
                AlbumsRecommendationItem(
                    data = data,
                    navController = navController,
                    userId = userId
                )(this)
            }
        }
        
        //ARTIST FAVORITES
        if (data.artistListFav.isNotEmpty()) {
            item {
                SectionHeader("Vos artistes préférés")
            }
            item {
                FavoriteArtistsItem(
                    data = data,
                    navController = navController,
                    userId = userId
                )(this)
            }
        }
        
        //BEST PLAYLISTS
        if (data.bestPlaylists.isNotEmpty()) {
            item {
                SectionHeader("Playlists en accroissement")
            }
            // Unlike the rows above, BestPlaylistsItem is called in the list builder itself rather
            // than inside an item block. The same holds for SectionHeaderItem,
            // SectionPlaylistsItem and AlbumsSuggestedHistoryItem.
            BestPlaylistsItem(
                data = data,
                navController = navController
            )
        }
        
        //DYNAMIC SECTIONS
        if (data.homeSection.isNotEmpty()) {
            // Sections follow the order of data.homeSection, and a header is added only together
            // with its playlist row.
            data.homeSection.forEach { section ->
                // Only sections that contain playlists are shown
                if (section.playlists.isNotEmpty()) {
                    SectionHeaderItem(section)
                    SectionPlaylistsItem(
                        section = section,
                        navController = navController
                    )
                }
            }
        }
        
        //SUGGESTED HISTORY
        if (data.albumsSuggestedHistory.isNotEmpty()) {
            item {
                SectionHeader("Parce que vous l'avez écouté")
            }
            AlbumsSuggestedHistoryItem(
                data = data,
                navController = navController,
                userId = userId
            )
        }
        
        //SIMILAR ARTISTS
        if (data.similarArtists.isNotEmpty()) {
            item {
                SectionHeader("Similaires aux favoris")
            }
            item {
                // SimilarArtistsRow is an ordinary composable, so it is placed in the item
                // directly instead of being invoked with the item scope.
                SimilarArtistsRow(
                    homeData = data,
                    navController = navController,
                    userId = userId
                )
            }
        }
    }
}

/**
 * Header row: the user's initial in a circle, then the filter chips. Tapping a chip writes it into
 * selectedChip.
 */
@Composable
fun ChipsHeader(
    userName: String,
    chips: List<String>,
    selectedChip: MutableState<String>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 32 dp circle holding only the first character of userName, upper-cased; an empty name
        // leaves the circle blank.
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .background(Color(0xFF03A9F4)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = userName.take(1).uppercase(),
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // Chips are keyed by their text, which is unique in the list.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items are supplied by count, and the key, content type and content are each built
            // from the chips list; only the content adapter also receives selectedChip.
            items(
                count = chips.size,
                key = HomeScreenIndexedKey({ it.toString() }, chips),
                contentType = HomeScreenIndexedContentType(HomeScreenNullContentType, chips),
                itemContent = HomeScreenItemContent(chips, selectedChip)
            )
        }
    }
}

/**
 * The similar artists as a row of artist cards, like the favourite artists; a card opens
 * artist/<id>/<userId>.
 */
@Composable
fun SimilarArtistsRow(
    homeData: HomeData,
    navController: NavController,
    userId: Long
) {
    // The click lambda is remembered per navController, artist and userId, so recomposition reuses
    // the same instance while all three stay equal.
    HorizontalList(homeData.similarArtists) { artist ->
        ArtistCard(artist, onClick = remember(navController, artist, userId) { ArtistNavigateAction(navController, artist, userId) })
    }
}

/**
 * Shows at most six recent playlists, albums and artists in a two-column grid; with null
 * recentData nothing is drawn.
 */
@Composable
fun RecentActivityGrid(
    recentData: RecentDataResponse?,
    navController: NavController,
    userId: Long
) {
    if (recentData == null) return
    
    // Collect recent items: playlists, then albums, then artists
    val allItems = mutableListOf<Pair<String, Any>>()
    
    // Add up to 4 items of each type
    recentData.playlists?.take(4)?.forEach { allItems.add("playlist" to it) }
    // A null list adds nothing. Example: 5 playlists, 3 albums and 2 artists give 4 + 3 + 2 = 9
    // pairs, and the cap below keeps the 4 playlists and the first 2 albums, so artists appear
    // only when the earlier types leave room.
    recentData.albums?.take(4)?.forEach { allItems.add("album" to it) }
    recentData.artists?.take(4)?.forEach { allItems.add("artist" to it) }
    
    // Keep at most 6 items
    val mixedItems = allItems.take(6)
    
    // Display in 2-column grid 3 rows
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Group into rows of 2
        mixedItems.chunked(2).forEach { rowItems ->
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The String tag travels with each item and tells RecentItemCard which cast to
                // make. Each card gets weight 1f, so two cards split the row width equally.
                rowItems.forEach { (type, item) ->
                    RecentItemCard(
                        type = type,
                        data = item,
                        navController = navController,
                        userId = userId,
                        modifier = Modifier.weight(1f)
                    )
                }
                // Fill remaining space if only 1 item in row
                if (rowItems.size == 1) {
                    // With five items, chunked(2) yields rows of 2, 2 and 1; this weighted spacer
                    // keeps the lone card at half width instead of stretching it across the row.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
            // This spacer follows every row, the last included, so the grid ends with 8 dp of
            // space.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Turns a type tag and an untyped item into a title, an image URL, a click action and an image
 * shape, then draws a 56 dp high tile. The tag must match the object's class: "playlist" needs a
 * Playlist and "album" an Album. Any other tag is cast to Artist, so a mismatch throws
 * ClassCastException.
 */
@Composable
fun RecentItemCard(
    type: String,
    data: Any,
    navController: NavController,
    userId: Long,
    modifier: Modifier
) {
    var imageUrl = ""
    var title = ""
    var onClick: () -> Unit = {}
    var isCircular = false
    
    when (type) {
        "playlist" -> {
            val playlist = data as Playlist
            title = playlist.playlistName ?: ""
            imageUrl = playlist.playlistCover ?: ""
            // Playlist routes carry only the playlist id, while the album and artist routes below
            // append userId.
            onClick = { navController.navigate("playlist/${playlist.playlistId}") }
        }
        "album" -> {
            val album = data as Album
            title = album.albumTitle ?: ""
            imageUrl = album.coverAlbum ?: ""
            onClick = { navController.navigate("album/${album.albumId}/$userId") }
        }
        else -> {
            val artist = data as Artist
            title = artist.name ?: ""
            // The artist image prefers picture_small and falls back to artisteProfile.
            imageUrl = artist.picture_small ?: artist.artisteProfile ?: ""
            isCircular = true
            onClick = { navController.navigate("artist/${artist.id}/$userId") }
        }
    }
    
    // The caller's modifier comes first, so the grid's weight sets the width. clip is applied
    // before background and clickable, so both the fill and the touch feedback follow the 6 dp
    // corners.
    Row(
        modifier = modifier
            .height(56.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFF2A2A2A))
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Image thumbnail (square for playlists and albums, circular for artists)
        Image(
            painter = rememberAsyncImagePainter(imageUrl),
            contentDescription = null,
            modifier = Modifier
                .size(56.dp)
                .clip(if (isCircular) CircleShape else RoundedCornerShape(0.dp)),
            contentScale = ContentScale.Crop
        )
        
        // Title
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 8.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2
        )
    }
}

/**
 * Section title style. Its 20 dp horizontal padding matches the header row and the content padding
 * of HorizontalList, so each title lines up with the first card below it.
 */
@Composable
fun SectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
        color = Color.White,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Recent tracks in rows of two, capped at six tiles; an empty list draws an empty column.
 */
@Composable
fun RecentTracksGrid(
    items: List<RecentTrack>,
    playerManager: PlayerManager,
    scope: CoroutineScope,
    navController: NavController,
    userId: Long
) {
    // Display in 2-column grid 3 rows (6 items max)
    Column(
        modifier = Modifier
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the first six entries are drawn, but every card is passed the whole items list as
        // fullList, and that is the list playRecentTrack receives.
        items.take(6).chunked(2).forEach { rowTracks ->
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowTracks.forEach { track ->
                    RecentTrackCard(
                        item = track,
                        fullList = items,
                        playerManager = playerManager,
                        scope = scope,
                        navController = navController,
                        userId = userId,
                        modifier = Modifier.weight(1f)
                    )
                }
                // Fill remaining space if odd number of items
                if (rowTracks.size == 1) {
                    Spacer(modifier = Modifier.weight(1f))
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * One recent entry that may stand for an artist, track, album or playlist, told apart by which id
 * is non-null.
 */
@Composable
fun RecentTrackCard(
    item: RecentTrack,
    fullList: List<RecentTrack>,
    playerManager: PlayerManager,
    scope: CoroutineScope,
    navController: NavController,
    userId: Long,
    modifier: Modifier = Modifier
) {
    // Get display values based on track type
    val title = item.trackTitle ?: item.albumTitle ?: item.playlistName ?: item.name ?: "Unknown"
    // Title and cover are each the first non-null value of a fixed chain. For example, an entry
    // with both trackTitle and albumTitle shows trackTitle, and an entry with both trackCover and
    // coverAlbum shows trackCover.
    val cover = item.trackCover ?: item.coverAlbum ?: item.playlistCover ?: item.playlistCoverEssential ?: item.pictureXl ?: ""
    // Uses the same test as the first click branch, so circular artwork always goes with the
    // entries that open an artist page.
    val isArtist = item.artistId != null
    
    val context = LocalContext.current
    
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF2A2A2A))
            .clickable(onClick = {
                // Navigate based on item type
                when {
                    // When several ids are set, branch order decides the action: artistId first,
                    // then trackId, then albumId, then playlistId. With none set, the tap does
                    // nothing.
                    item.artistId != null -> {
                        navController.navigate("artist/${item.artistId}/$userId")
                    }
                    item.trackId != null -> {
                        // The ad comes first and playback starts only when it finishes; without
                        // an Activity the tap does nothing.
                        val activity = context as? Activity
                        if (activity != null) {
                            // The callback starts playRecentTrack in the scope the caller
                            // supplied, so playback runs as a coroutine of that scope and stops if
                            // the scope is cancelled.
                            MainActivity.rewardAdsManager.showAdIfNecessary(activity) {
                                scope.launch {
                                    playRecentTrack(fullList, playerManager, item)
                                }
                            }
                        }
                    }
                    item.albumId != null -> {
                        navController.navigate("album/${item.albumId}/$userId")
                    }
                    item.playlistId != null -> {
                        navController.navigate("playlist/${item.playlistId}")
                    }
                }
            })
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Album cover (1:1 ratio for tracks/albums, circular for artists)
        Box(
            modifier = Modifier.size(50.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // ic_ppl shows while loading and on failure. The 50 dp box with Crop gives every cover
            // the same square, clipped to a circle for artists and to 8 dp corners otherwise.
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context)
                        .data(cover)
                        .error(com.music.teezerprime.R.drawable.ic_ppl)
                        .placeholder(com.music.teezerprime.R.drawable.ic_ppl)
                        .build()
                ),
                contentDescription = title,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(if (isArtist) CircleShape else RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
        }

        // Title and artist info
        Column(
            modifier = Modifier
                .padding(start = 10.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            
            // Show the first artist's name when there is one
            item.artist?.firstOrNull()?.name?.let { artistName ->
                Text(
                    text = artistName,
                    color = AppColors.TextSecondary,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Generic horizontal row with 20 dp edge padding and 16 dp gaps, where the caller's itemContent
 * draws each element. Each element reaches the inner lambda untyped and is cast back to T without
 * a check; the element comes from the same items list.
 */
@Composable
fun <T> HorizontalList(
    items: List<T>,
    itemContent: @Composable (T) -> Unit
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Unkeyed: the adapters map an index to its item and to the shared null content type.
        items(
            count = items.size,
            contentType = horizontalListContentTypeAt(horizontalListNullContentType(), items),
            itemContent = horizontalListItemContent(items) { item ->
                @Suppress("UNCHECKED_CAST")
                itemContent(item as T)
            }
        )
    }
}

/**
 * Card with a square 140 dp cover above the title and artists. cardWidth sets both the column
 * width and the image size, so changing it keeps the cover square.
 */
@Composable
fun AlbumCard(album: Album, onClick: () -> Unit) {
    val context = LocalContext.current
    val cardWidth = 140
    
    Column(
        modifier = Modifier
            .width(cardWidth.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(album.coverAlbum)
                    .error(com.music.teezerprime.R.drawable.ic_ppl)
                    .placeholder(com.music.teezerprime.R.drawable.ic_ppl)
                    .build()
            ),
            contentDescription = album.albumTitle,
            modifier = Modifier
                .size(cardWidth.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Text(
            text = album.albumTitle ?: "",
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2
        )
        // A null artist list shows "Unknown Artist", but an empty list joins to an empty string;
        // names are joined with ", " through ArtistNameTransform.
        Text(
            text = album.artist?.joinToString(", ", transform = ArtistNameTransform) ?: "Unknown Artist",
            color = AppColors.TextSecondary,
            fontSize = 12.sp,
            maxLines = 1
        )
    }
}

/**
 * Same layout as AlbumCard, but with a circular image and centred text. The image prefers
 * pictureXl and falls back to artisteProfile, and a null name shows "Unknown Artist".
 */
@Composable
fun ArtistCard(artist: Artist, onClick: () -> Unit) {
    val context = LocalContext.current
    val cardWidth = 140
    
    Column(
        modifier = Modifier
            .width(cardWidth.dp)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(artist.pictureXl ?: artist.artisteProfile)
                    .error(com.music.teezerprime.R.drawable.ic_ppl)
                    .placeholder(com.music.teezerprime.R.drawable.ic_ppl)
                    .build()
            ),
            contentDescription = artist.name,
            modifier = Modifier
                .size(cardWidth.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Text(
            text = artist.name ?: "Unknown Artist",
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2
        )
    }
}

/**
 * Same layout as AlbumCard, built from the track's cover, title and artist list.
 */
@Composable
fun TrackCard(track: Track) {
    val context = LocalContext.current
    val cardWidth = 140
    
    Column(
        modifier = Modifier
            .width(cardWidth.dp)
            .clickable { },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(track.trackCover)
                    .error(com.music.teezerprime.R.drawable.ic_ppl)
                    .placeholder(com.music.teezerprime.R.drawable.ic_ppl)
                    .build()
            ),
            contentDescription = track.trackTitle,
            modifier = Modifier
                .size(cardWidth.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )
        Text(
            text = track.trackTitle ?: "",
            modifier = Modifier.padding(top = 8.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2
        )
        // Follows the same rule as AlbumCard: a null artist list shows "Unknown Artist", while an
        // empty one shows nothing.
        Text(
            text = track.artist?.joinToString(", ", transform = ArtistNameTransform) ?: "Unknown Artist",
            color = AppColors.TextSecondary,
            fontSize = 12.sp,
            maxLines = 1
        )
    }
}
