/*
 * Maps an index to a key built from that index and its item.
 */
package com.music.teezerprime.ui.screens

class ItemsIndexedKey<T>(
    private val key: (index: Int, item: T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
