package com.music.teezerprime.ui.screens

// Default contentType lambda for lazy list items: always null
internal object NullItemLambdaAlt : Function1<Any?, Nothing?> {
    /**
     * Every item maps to null, giving a single shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
