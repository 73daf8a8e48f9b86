/*
 * Renders one top-artist grid cell. It takes the artist at the given index, looks up its id in the
 * selected and followed id sets, and passes ArtistCard a remembered lambda that toggles the pick.
 * The sets arrive as State and are read inside invoke, so the cell recomposes when they change.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.music.teezerprime.data.model.DeezerArtist
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel

class TopArtistsItemContent(
    private val items: List<Any?>,
    private val viewModel: SelectArtistsViewModel,
    private val selectedIds: State<Set<Long>>,
    private val existingArtistIds: State<Set<Long>>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // Throws ClassCastException unless every entry in items is a DeezerArtist.
        val artist = items[index] as DeezerArtist
        // Example: selected ids {7, 9} with artist id 9 give the ring and check, and id 8 gives
        // neither.
        val isSelected = selectedIds.value.contains(artist.id)
        val isAdded = existingArtistIds.value.contains(artist.id)
        // Remembered per viewModel and artist, so ArtistCard keeps the same click lambda across
        // recompositions until either one changes.
        val action: () -> Unit = remember(viewModel, artist) { { viewModel.toggleSelection(artist.id, artist.name) } }

        ArtistCard(
            artist = artist,
            isSelected = isSelected,
            isExisting = isAdded,
            onClick = action
        )
    }
}
