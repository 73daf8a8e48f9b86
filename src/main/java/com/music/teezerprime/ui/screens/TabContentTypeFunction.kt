/*
 * Maps a list index to the content type the wrapped lambda gives that item.
 */
package com.music.teezerprime.ui.screens

class TabContentTypeFunction(
    private val contentType: (Pair<String, String>) -> Any?,
    private val items: List<Pair<String, String>>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
