package com.music.teezerprime.ui.screens

/** Default content type provider: no item has a content type. */
object HomeScreenNullContentType : Function1<Any?, Any?> {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(item: Any?): Any? = null
}
