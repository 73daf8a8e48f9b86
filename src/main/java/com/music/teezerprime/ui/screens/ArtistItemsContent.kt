/*
 * Renders one row of a lazy artist list by index. It reads the selected and existing id sets
 * through Compose State, so the row recomposes when either set changes, and it passes both flags
 * and a remembered toggle callback to SimilarArtistCard.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.music.teezerprime.data.model.DeezerArtist
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel

class ArtistItemsContent(
    private val items: List<DeezerArtist>,
    private val viewModel: SelectArtistsViewModel,
    private val selectedIds: State<Set<Long>>,
    private val existingArtistIds: State<Set<Long>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val artist = items[index]
        val isSelected = selectedIds.value.contains(artist.id)
        val isExisting = existingArtistIds.value.contains(artist.id)
        // Keyed on viewModel and artist, so the same callback instance is reused across
        // recompositions until either of them changes.
        val onToggle: () -> Unit = remember(viewModel, artist) {
            ArtistToggleAction(viewModel, artist)
        }
        SimilarArtistCard(
            artist,
            isSelected,
            isExisting,
            onToggle
        )
    }
}
