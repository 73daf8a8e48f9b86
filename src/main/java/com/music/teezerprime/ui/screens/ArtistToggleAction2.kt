/*
 * Works the same as ArtistToggleAction: each call hands this artist's id and name to the view
 * model's toggleSelection.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.DeezerArtist
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel

internal class ArtistToggleAction2(
    private val viewModel: SelectArtistsViewModel,
    private val artist: DeezerArtist,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSelection(artist.id, artist.name)
    }
}
