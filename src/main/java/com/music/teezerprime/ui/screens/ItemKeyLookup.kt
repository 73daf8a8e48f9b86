package com.music.teezerprime.ui.screens

// Maps an item index to the key of the item at that index
internal class ItemKeyLookup(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Any?, Any> {
    override fun invoke(index: Any?): Any {
        // index must be a Number within the bounds of items, or this throws.
        return key(items[(index as Number).toInt()])
    }
}
