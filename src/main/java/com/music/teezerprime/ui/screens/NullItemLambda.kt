package com.music.teezerprime.ui.screens

// Default contentType lambda for lazy list items: always null
internal object NullItemLambda : Function1<Any?, Nothing?> {
    /**
     * Null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
