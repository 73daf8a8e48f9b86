package com.music.teezerprime.ui.screens

// Default content type for every playlist item.
object ArtistPlaylistNullContentType : (Any?) -> Any? {
    /**
     * Every item gets null, so all playlist items share one reusable content type.
     */
    override fun invoke(item: Any?): Any? = null
}
