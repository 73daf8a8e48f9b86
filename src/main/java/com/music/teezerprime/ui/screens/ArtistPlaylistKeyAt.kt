package com.music.teezerprime.ui.screens

// Maps an item index to the key of the item at that index.
class ArtistPlaylistKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * An index outside items throws. Keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
