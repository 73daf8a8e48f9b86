package com.music.teezerprime.ui.screens

// Maps an item index to the content type of the item at that index.
class ArtistPlaylistContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * An out-of-range index throws. contentType receives the element, not its index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
