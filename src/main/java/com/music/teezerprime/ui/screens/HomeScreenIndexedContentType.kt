package com.music.teezerprime.ui.screens

/**
 * Maps a lazy-list index to the content type of the item at that index.
 */
class HomeScreenIndexedContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws for an index outside items; items sharing a type reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
