package com.music.teezerprime.ui.screens

internal class PlaylistItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside items throws rather than producing a key.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
