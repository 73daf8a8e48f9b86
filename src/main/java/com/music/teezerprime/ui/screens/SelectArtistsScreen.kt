/*
 * Builds the onboarding artist picker as a three-column lazy grid inside a Scaffold whose bottom
 * bar is SelectArtistsBottomBar. One SelectArtistsViewModel, taken from the activity's store,
 * feeds every section through flows collected here. The sections are a header with the search
 * field, an optional row of search results, an optional row of similar artists, a spinner during
 * the first top-artist load, and one grid cell per top artist. Every card is given the same
 * selectedIds and existingArtistIds holders, so the bottom bar's count and every card read one
 * selection. The signed-in user's id gates both the followed-artists load and the save.
 */
package com.music.teezerprime.ui.screens

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.DeezerArtist
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel

/**
 * The SelectArtistsViewModel held by the activity. select_artists leaves the back stack when the
 * daily mix starts, so GeneratingDailyMixScreen reads the selection from this same instance.
 */
@Composable
internal fun sharedSelectArtistsViewModel(): SelectArtistsViewModel =
    viewModel(viewModelStoreOwner = LocalContext.current as ComponentActivity)

/**
 * Onboarding: the user picks at least 10 artists among the top artists, a search and the artists
 * similar to the last one picked; SelectArtistsBottomBar saves them and opens generating_daily_mix.
 */
@Composable
fun SelectArtistsScreen(
    navController: NavController,
    authViewModel: AuthViewModel,
    viewModel: SelectArtistsViewModel = sharedSelectArtistsViewModel()
) {
    val user by authViewModel.user.collectAsState()
    // A null user maps to 0. Here 0 means no user yet: followed artists are not loaded and the
    // confirm button stays disabled.
    val userId = user?.id ?: 0L

    val topArtists by viewModel.topArtists.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val similarArtists by viewModel.similarArtists.collectAsState()
    val focusArtist by viewModel.focusArtist.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // searchTerm both fills the text field and decides whether the results row is shown.
    val searchTerm by viewModel.searchTerm.collectAsState()
    // Handed to the pieces as State: they read value while composing.
    val selectedIds = viewModel.selectedIds.collectAsState()
    val existingArtistIds = viewModel.existingArtistIds.collectAsState()
    val isSaving = viewModel.isSaving.collectAsState()

    // Keyed on Unit, so the top-artist load starts once when the screen enters composition and is
    // not repeated on recomposition.
    LaunchedEffect(Unit) { viewModel.loadTopArtists() }
    // Restarts whenever userId changes. For example, when the user flow moves it from 0 to 42, the
    // artists user 42 already follows are loaded, and while the id is 0 nothing is requested.
    LaunchedEffect(userId) {
        if (userId > 0) viewModel.loadExistingArtists(userId)
    }

    Scaffold(
        containerColor = AppColors.background,
        bottomBar = {
            // The window draws behind the system bars, so the bar keeps above the navigation bar.
            Box(Modifier.navigationBarsPadding()) {
                // canConfirm flips at exactly 10 picks: 9 gives false and 10 gives true.
                SelectArtistsBottomBar(
                    canConfirm = selectedIds.value.size >= 10,
                    userId = userId,
                    viewModel = viewModel,
                    navController = navController,
                    isSaving = isSaving,
                    selectedIds = selectedIds
                )()
            }
        }
    ) { padding ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The header spans all three columns, so the title, subtitle and search field sit
            // above the cells and scroll away with them.
            item(span = { GridItemSpan(maxLineSpan) }) {
                Column {
                    Text("Choisissez vos artistes", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("Au moins 10 artistes que vous aimez", color = AppColors.TextSecondary, fontSize = 14.sp)
                    Spacer(Modifier.height(12.dp))
                    // The field is controlled: it shows searchTerm from the view model, so typed
                    // text appears once onSearchTermChange has updated that flow.
                    OutlinedTextField(
                        value = searchTerm,
                        onValueChange = { viewModel.onSearchTermChange(it) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Rechercher un artiste") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        singleLine = true
                    )
                }
            }

            // Both checks matter. Clearing the field hides the row at once even if searchResults
            // still holds old results, and a term with no matches shows nothing rather than an
            // empty titled row.
            if (searchTerm.isNotBlank() && searchResults.isNotEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    SelectArtistsRow(
                        title = "Résultats",
                        artists = searchResults,
                        key = ArtistSearchResultsKey({ it.id }, searchResults),
                        contentType = ArtistItemsContentType(ArtistSearchResultsNullType, searchResults),
                        viewModel = viewModel,
                        selectedIds = selectedIds,
                        existingArtistIds = existingArtistIds
                    )
                }
            }

            // Shown whenever similar artists exist, whatever the search term. The title uses the
            // second element of focusArtist, or a generic title when focusArtist is null.
            if (similarArtists.isNotEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // SimilarArtistsKey maps an index to that artist's id, and lazy layouts
                    // require keys that are unique within one list, so an id may appear only once
                    // in similarArtists.
                    SelectArtistsRow(
                        title = focusArtist?.let { "Similaires à ${it.second}" } ?: "Artistes similaires",
                        artists = similarArtists,
                        key = SimilarArtistsKey({ it.id }, similarArtists),
                        contentType = ArtistItemsContentType(SimilarArtistsNullType, similarArtists),
                        viewModel = viewModel,
                        selectedIds = selectedIds,
                        existingArtistIds = existingArtistIds
                    )
                }
            }

            // The spinner appears only while isLoading is true and no top artist has arrived yet;
            // a later load with entries present leaves the grid in place.
            if (isLoading && topArtists.isEmpty()) {
                item(span = { GridItemSpan(maxLineSpan) }) {
                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = AppColors.primary)
                    }
                }
            }

            // One cell per top artist.
            items(
                count = topArtists.size,
                span = TopArtistsItemsSpan({ _, _ -> GridItemSpan(1) }, topArtists),
                contentType = TopArtistsItemsContentType({ null }, topArtists)
            ) { index ->
                TopArtistsItemContent(topArtists, viewModel, selectedIds, existingArtistIds)(this, index)
            }
        }
    }
}

/**
 * A titled row of SimilarArtistCard, keyed by the list's own adapters.
 */
@Composable
private fun SelectArtistsRow(
    title: String,
    artists: List<DeezerArtist>,
    key: (Int) -> Any,
    contentType: (Int) -> Any?,
    viewModel: SelectArtistsViewModel,
    selectedIds: State<Set<Long>>,
    existingArtistIds: State<Set<Long>>,
) {
    // The caller builds key and contentType over the same list it passes as artists, so count and
    // both lambdas index the same entries.
    Column {
        Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each index is rendered by ArtistItemsContent, which gets the same view model and
            // State holders as the grid cells.
            items(count = artists.size, key = key, contentType = contentType) { index ->
                ArtistItemsContent(artists, viewModel, selectedIds, existingArtistIds)(this, index)
            }
        }
    }
}

/**
 * Grid card of a top artist; tagged "artist_<id>".
 */
@Composable
fun ArtistCard(artist: DeezerArtist, isSelected: Boolean, isExisting: Boolean, onClick: () -> Unit) {
    // The tag carries the artist id, for example artist_42, so a test can find one card by id.
    SelectableArtist(artist, isSelected, isExisting, 96.dp, onClick, Modifier.testTag("artist_${artist.id}"))
}

/**
 * Smaller card of the search and similar-artist rows.
 */
@Composable
fun SimilarArtistCard(artist: DeezerArtist, isSelected: Boolean, isExisting: Boolean, onToggle: () -> Unit) {
    // A 72 dp picture sits in an 88 dp wide column, so longer names ellipsize at that width.
    SelectableArtist(artist, isSelected, isExisting, 72.dp, onToggle, Modifier.width(88.dp))
}

/**
 * Round picture with a primary ring and a check when selected, the name below, and "Suivi" for an
 * artist the user already follows.
 */
@Composable
private fun SelectableArtist(
    artist: DeezerArtist,
    isSelected: Boolean,
    isExisting: Boolean,
    size: Dp,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // clickable covers the whole column, so the picture, the name and the Suivi line form one tap
    // target.
    Column(
        modifier = modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // BottomEnd alignment places the check badge over the lower right of the picture.
        Box(contentAlignment = Alignment.BottomEnd) {
            // pictureMedium is preferred, with picture as the fallback when it is null; ic_ppl
            // shows both while loading and on failure.
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context)
                        .data(artist.pictureMedium ?: artist.picture)
                        .error(com.music.teezerprime.R.drawable.ic_ppl)
                        .placeholder(com.music.teezerprime.R.drawable.ic_ppl)
                        .build()
                ),
                contentDescription = artist.name,
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape)
                    .border(3.dp, if (isSelected) AppColors.primary else Color.Transparent, CircleShape),
                contentScale = ContentScale.Crop
            )
            if (isSelected) {
                Box(
                    modifier = Modifier.size(24.dp).clip(CircleShape).background(AppColors.primary),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(16.dp), tint = Color.White)
                }
            }
        }
        Spacer(Modifier.height(6.dp))
        // One line with an ellipsis keeps long names from making the cards uneven; the Suivi line
        // still makes followed artists one line taller.
        Text(
            artist.name,
            color = Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center
        )
        // isExisting does not depend on isSelected, so a followed artist that is also picked shows
        // both the ring and the label.
        if (isExisting) {
            Text("Suivi", color = AppColors.TextSecondary, fontSize = 11.sp)
        }
    }
}
