/*
 * Turns a per-playlist content-type function into one that takes a list index.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.Playlist

class PlaylistItemsContentTypeMapper(
    private val contentType: (Playlist) -> Any?,
    private val items: List<Playlist>
) : (Int) -> Any? {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
