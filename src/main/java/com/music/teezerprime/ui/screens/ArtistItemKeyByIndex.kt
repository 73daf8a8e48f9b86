/*
 * Turns a per-item key function into a per-index one; an out-of-range index throws.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Artist

internal class ArtistItemKeyByIndex(
    private val key: (Any?) -> Any,
    private val items: List<Artist>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
