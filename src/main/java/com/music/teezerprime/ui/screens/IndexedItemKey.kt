/*
 * Turns a key function of index and item into one that takes only the index, reading items[index].
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.TrackAlbumPage

class IndexedItemKey(
    private val items: List<TrackAlbumPage>,
    private val key: (Int, TrackAlbumPage) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
