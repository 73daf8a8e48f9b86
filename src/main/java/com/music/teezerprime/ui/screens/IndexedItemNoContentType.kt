/*
 * Gives every TrackAlbumPage row of an indexed lazy list a null content type, after checking the
 * index against the list.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.TrackAlbumPage

class IndexedItemNoContentType(private val items: List<TrackAlbumPage>) : (Int) -> Any? {
    // Items carry no content type.
    override fun invoke(index: Int): Any? {
        // Reading the item keeps an out-of-range index throwing, as the key lambda does.
        items[index]
        return null
    }
}
