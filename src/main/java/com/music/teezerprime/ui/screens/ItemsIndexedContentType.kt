package com.music.teezerprime.ui.screens

/**
 * Index-only lookup that returns null for every item in range.
 */
class ItemsIndexedContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is read only for its bounds check; no content type is given.
        items[index]
        return null
    }
}
