/*
 * Turns a per-item content-type function into a per-index one by reading items[index].
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Artist

internal class ArtistContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Artist>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
