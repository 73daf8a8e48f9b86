/*
 * Returns null for every item, whatever value is passed in.
 */
package com.music.teezerprime.ui.screens

object AlbumsItemsNull : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
