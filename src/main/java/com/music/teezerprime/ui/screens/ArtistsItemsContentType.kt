package com.music.teezerprime.ui.screens

// Content type of the item at the given index
class ArtistsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Passes a null contentType result through. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
