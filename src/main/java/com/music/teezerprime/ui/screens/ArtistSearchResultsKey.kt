package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.DeezerArtist

// Key function: maps an index to the key of the item at that index.
class ArtistSearchResultsKey(
    private val key: (DeezerArtist) -> Any,
    private val items: List<DeezerArtist>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any = this.key(this.items[index])
}
