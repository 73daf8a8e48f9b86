/*
 * Reports null as every row's content type, after indexing items.
 */
package com.music.teezerprime.ui.screens

internal class PlaylistItemType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
