package com.music.teezerprime.ui.screens

// Default content type: every item gets null.
object ArtistSearchResultsNullType : (Any?) -> Nothing? {
    /**
     * Typed Nothing?, so the result can only ever be null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
