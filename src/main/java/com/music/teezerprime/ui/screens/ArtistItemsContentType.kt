/*
 * Turns a per-artist content-type function into an index lookup by passing items[index] to
 * contentType.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.DeezerArtist

class ArtistItemsContentType(
    private val contentType: (DeezerArtist) -> Any?,
    private val items: List<DeezerArtist>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = this.contentType(this.items[index])
}
