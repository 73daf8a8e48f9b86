/*
 * Packages one artist's selection toggle as a no-argument callback that forwards its id and name
 * to toggleSelection.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.DeezerArtist
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel

internal class ArtistToggleAction(
    private val viewModel: SelectArtistsViewModel,
    private val artist: DeezerArtist,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSelection(artist.id, artist.name)
    }
}
