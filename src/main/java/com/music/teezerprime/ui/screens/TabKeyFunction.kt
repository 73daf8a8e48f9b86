/*
 * Maps a list index to the key the wrapped lambda gives that item.
 */
package com.music.teezerprime.ui.screens

class TabKeyFunction(
    private val key: (Pair<String, String>) -> Any,
    private val items: List<Pair<String, String>>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
