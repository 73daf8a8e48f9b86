package com.music.teezerprime.ui.screens

// Key of the item at the given index
class ArtistsItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * An index outside items throws before key runs. The key must be non-null.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
