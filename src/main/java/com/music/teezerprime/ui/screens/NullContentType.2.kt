package com.music.teezerprime.ui.screens

/**
 * Gives every item null, so all items share one content type.
 */
internal object NullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
