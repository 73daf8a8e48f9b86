/*
 * Turns an index into a lazy-list key by applying key to that index and its track.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Track

internal class PlaylistItemKey(
    private val key: (Int, Track) -> Any,
    private val items: List<Track>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
