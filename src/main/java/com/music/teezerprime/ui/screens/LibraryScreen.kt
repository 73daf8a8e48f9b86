/*
 * Builds the library tab as one LazyColumn: a header item and a grid item first, then a spinner
 * while loading, an error line when there is one, and the playlist, album and artist items over a
 * bottom spacer. LibraryScreen reads LibraryViewModel's uiState and the signed-in user from
 * AuthViewModel. LoadLibraryEffect asks the view model to load whenever the user id changes. One
 * MutableState flag is handed to the header item and to CreatePlaylistDialog, and it opens and
 * closes the dialog. A created playlist closes the dialog and navigates to its page. Each *Section
 * function hands LibrarySection a count, a key and a content type, and draws nothing when its list
 * is empty.
 */
package com.music.teezerprime.ui.screens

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.LibraryViewModel

// Library tab: header, liked/downloads cards, then the user's playlists, favourite albums and followed artists.
@Composable
fun LibraryScreen(
    navController: NavController,
    innerPadding: PaddingValues,
    authViewModel: AuthViewModel
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same
    // LibraryViewModel and its loaded state outlive recompositions of this screen.
    val viewModel: LibraryViewModel = viewModel()
    val uiState by viewModel.uiState.collectAsState()
    val user by authViewModel.user.collectAsState()
    // A missing user gives 0, which LoadLibraryEffect treats as nothing to load; the same value
    // also goes into the album and artist routes and into createPlaylist.
    val userId = user?.id ?: 0L
    // Plain remember, so the flag lasts only while LibraryScreen stays in composition; the
    // MutableState itself is passed on, so the header item can set it and the dialog can clear it.
    val showCreatePlaylistDialog = remember { mutableStateOf(false) }

    LoadLibraryEffect(viewModel, userId)

    // The gradient is drawn before innerPadding is applied, so it also fills the padded area while
    // the list itself is inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF1A1A1A), Color(0xFF121212), Color.Black)))
            .padding(innerPadding)
    ) {
        // Items go in a fixed order; the loading and error items exist only while their condition
        // holds, so the later items shift down while those are shown.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item { LibraryContentHeader(navController, showCreatePlaylistDialog)(this) }
            item { LibraryContentGrid(uiState, navController)(this) }
            // The spinner does not replace the sections: the lists already in uiState stay drawn
            // below it.
            if (uiState.isLoading) {
                item {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = AppColors.primary)
                    }
                }
            }
            // A null error adds no item at all, not an empty one.
            uiState.error?.let { error ->
                item {
                    Text(error, color = Color.White, modifier = Modifier.padding(20.dp))
                }
            }
            item { LibraryContentPlaylists(uiState.playlists, navController)(this) }
            item { LibraryContentAlbums(uiState.albums, navController, userId)(this) }
            item { LibraryContentArtists(uiState.artists, navController, userId)(this) }
            // Leaves 96 dp of blank room after the last section, so it can be scrolled up past the
            // bottom edge.
            item { Spacer(Modifier.height(96.dp)) }
        }
    }

    // The dialog is composed only while the flag is true, so its remembered name and error start
    // empty each time it opens.
    if (showCreatePlaylistDialog.value) {
        // On success the dialog is closed before navigating, e.g. id 7 opens playlist/7; on
        // failure onError goes back to the dialog, which stays open and shows the message.
        CreatePlaylistDialog(
            showDialog = showCreatePlaylistDialog,
            onCreate = { name, onError ->
                viewModel.createPlaylist(
                    userId,
                    name,
                    onSuccess = { playlistId ->
                        showCreatePlaylistDialog.value = false
                        navController.navigate("playlist/$playlistId")
                    },
                    onError = onError
                )
            }
        )
    }
}

// Loads the user's library (also for the playlist picker) each time userId changes; 0 stands for
// "no user yet": nothing is loaded for it.
@Composable
internal fun LoadLibraryEffect(viewModel: LibraryViewModel, userId: Long) {
    // Keyed on userId: a new id cancels a running load and starts another, while recomposing with
    // the same id does not load again; any id of 0 or below is skipped.
    LaunchedEffect(userId) {
        if (userId > 0) {
            viewModel.loadLibrary(userId)
        }
    }
}

// Title row (settings) and the create-playlist button
@Composable
fun ActionButtons(navController: NavController, onCreatePlaylistClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Bibliothèque", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer takes all free width, pushing the settings button to the right
            // end of the title row.
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { navController.navigate("settings") }) {
                Icon(Icons.Default.Settings, contentDescription = "Paramètres", tint = Color.White)
            }
        }
        Spacer(Modifier.height(12.dp))
        // clip comes before background and clickable, so the fill and the click ripple both follow
        // the rounded shape; padding comes after clickable, so the whole padded pill takes taps.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF2A2A2A))
                .clickable(onClick = onCreatePlaylistClick)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Add, contentDescription = null, tint = Color.White)
            Spacer(Modifier.width(8.dp))
            Text("Créer une playlist", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}

// Liked tracks count and the way to the downloads
@Composable
fun GridCards(likedSongsCount: Int, navController: NavController) {
    // Both cards weigh 1f, so they share the row width equally after the 12 dp gap.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // With onClick null the liked card takes no taps; its subtitle is only the count, e.g. 42
        // gives "42 titres".
        LibraryGridCard(
            icon = Icons.Default.Favorite,
            title = "Titres likés",
            subtitle = "$likedSongsCount titres",
            modifier = Modifier.weight(1f).testTag("library_liked"),
            onClick = null
        )
        // Only this card navigates, to the downloads route.
        LibraryGridCard(
            icon = Icons.Default.DownloadForOffline,
            title = "Téléchargements",
            subtitle = "Hors ligne",
            modifier = Modifier.weight(1f),
            onClick = { navController.navigate("downloads") }
        )
    }
}

/**
 * Card body shared by the grid cards; the click modifier is added only for a non-null onClick, so
 * a card without one gets no ripple or click semantics.
 */
@Composable
private fun LibraryGridCard(icon: ImageVector, title: String, subtitle: String, modifier: Modifier, onClick: (() -> Unit)?) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF1E1E1E))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(14.dp)
    ) {
        Icon(icon, contentDescription = null, tint = AppColors.primary)
        Spacer(Modifier.height(8.dp))
        Text(title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, color = AppColors.TextSecondary, fontSize = 12.sp)
    }
}

// Keyed row of the user's playlists (PlaylistsItemContent per card)
@Composable
fun PlaylistsSection(playlists: List<Playlist>, navController: NavController) {
    // The key selector casts each element to Playlist and reads playlistId; LazyRow requires every
    // key in a row to be unique and throws on repeats.
    LibrarySection(
        "Playlists",
        count = playlists.size,
        key = PlaylistsItemsKey({ (it as Playlist).playlistId }, playlists),
        contentType = PlaylistsItemsContentType(PlaylistsItemsNull, playlists)
    ) { index ->
        PlaylistsItemContent(playlists, navController)(this, index)
    }
}

// Keyed row of the favourite albums (AlbumsItemContent per card)
@Composable
fun AlbumsSection(albums: List<Album>, navController: NavController, userId: Long) {
    // Same pattern as the playlists, with albumId read for the key and userId carried down to the
    // cards for the album route.
    LibrarySection(
        "Albums",
        count = albums.size,
        key = AlbumsItemsKey({ (it as Album).albumId }, albums),
        contentType = AlbumsItemsContentType(AlbumsItemsNull, albums)
    ) { index ->
        AlbumsItemContent(albums, navController, userId)(this, index)
    }
}

// Keyed row of the followed artists (ArtistsItemContent per card)
@Composable
fun ArtistsSection(artists: List<Artist>, navController: NavController, userId: Long) {
    // Same pattern again, reading the artist's id for the key; userId goes to the cards for the
    // artist route.
    LibrarySection(
        "Artistes",
        count = artists.size,
        key = ArtistsItemsKey({ (it as Artist).id }, artists),
        contentType = ArtistsItemsContentType(ArtistsItemsNull, artists)
    ) { index ->
        ArtistsItemContent(artists, navController, userId)(this, index)
    }
}

// One section of the library: nothing when it has no items, else its header over a keyed row of cards.
@Composable
private fun LibrarySection(
    title: String,
    count: Int,
    key: (Int) -> Any,
    contentType: (Int) -> Any?,
    itemContent: @Composable LazyItemScope.(index: Int) -> Unit
) {
    // An empty list returns before anything is drawn, so an empty section shows neither header nor
    // row.
    if (count == 0) return
    SectionHeader(title)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // key and contentType are called per index; a stable key keeps a card's remembered state
        // with its item when the list changes order, and contentType lets the row reuse
        // compositions between items of the same type.
        items(count = count, key = key, contentType = contentType, itemContent = itemContent)
    }
}

// HomeScreen's AlbumCard, opening album/<id>/<userId>
@Composable
fun AlbumCard(album: Album, navController: NavController, userId: Long) {
    // remember keyed on navController, album and userId keeps one lambda across recompositions
    // while all three stay equal; album 12 for user 5 opens album/12/5.
    AlbumCard(album, onClick = remember(navController, album, userId) { { navController.navigate("album/${album.albumId}/$userId") } })
}

// HomeScreen's ArtistCard, opening artist/<id>/<userId>
@Composable
fun ArtistCard(artist: Artist, navController: NavController, userId: Long) {
    // Remembered the same way, so the action is rebuilt only when the navController, the artist or
    // the userId changes.
    ArtistCard(artist, onClick = remember(navController, artist, userId) { ArtistNavigateAction(navController, artist, userId) })
}

// Create-playlist dialog: an empty name is refused; a server error stays shown in the dialog.
@Composable
private fun CreatePlaylistDialog(
    showDialog: MutableState<Boolean>,
    onCreate: (name: String, onError: (String) -> Unit) -> Unit
) {
    var name by remember { mutableStateOf("") }
    // Holds either the empty-name message or a message passed back through onCreate's error
    // callback.
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = { showDialog.value = false },
        title = { Text("Nouvelle playlist") },
        text = {
            Column {
                // Each edit also clears the error, so an old message disappears as soon as the
                // user types.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; error = null },
                    label = { Text("Nom de la playlist") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("create_playlist_name")
                )
                error?.let { Text(it, color = AppColors.Error, fontSize = 12.sp, modifier = Modifier.padding(top = 6.dp)) }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (name.isBlank()) {
                    // isBlank refuses an empty or spaces-only name such as "   " without calling
                    // onCreate.
                    error = "Le nom de la playlist est obligatoire"
                } else {
                    // The name is trimmed before sending, e.g. "  Road trip " goes as "Road trip";
                    // a failure message lands in error, and closing on success is left to the
                    // caller.
                    onCreate(name.trim()) { error = it }
                }
            }) { Text("Créer") }
        },
        dismissButton = {
            TextButton(onClick = { showDialog.value = false }) { Text("Annuler") }
        }
    )
}
