/*
 * Turns a per-playlist key function into one that takes a list index.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Playlist

class PlaylistItemsKeyMapper(
    private val key: (item: Playlist) -> Any,
    private val items: List<Playlist>
) : (Int) -> Any {
    /**
     * Every requested index must fall within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
