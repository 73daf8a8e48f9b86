package com.music.teezerprime.ui.screens

// Maps an item index to the content type of the item at that index
internal class ItemContentTypeLookup(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Any?, Any?> {
    override fun invoke(index: Any?): Any? {
        // index must be a Number within the bounds of items, or this throws.
        return contentType(items[(index as Number).toInt()])
    }
}
