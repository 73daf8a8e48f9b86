package com.music.teezerprime.ui.screens

/**
 * Maps a lazy-list index to the key of the item at that index.
 */
class HomeScreenIndexedKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * Throws for an index outside items; lazy-list keys must be unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
