/*
 * Content-type function for playlist list items that always returns null.
 */
package com.music.teezerprime.ui.screens

/**
 * Maps any input, including null, to null.
 */
object PlaylistItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
