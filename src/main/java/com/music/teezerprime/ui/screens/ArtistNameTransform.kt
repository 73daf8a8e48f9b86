/*
 * Turns an Artist into display text, using an empty string when its name is null.
 */
package com.music.teezerprime.ui.screens

object ArtistNameTransform : (com.music.teezerprime.data.model.Artist) -> CharSequence {
    override fun invoke(artist: com.music.teezerprime.data.model.Artist): CharSequence = artist.name ?: ""
}
