/*
 * Wraps a per-item content-type lambda and an item list into the index-based callback that a lazy
 * grid asks for.
 */
package com.music.teezerprime.ui.screens

/**
 * Maps a grid index to its item's content type; index must be within items.
 */
class TopArtistsItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
