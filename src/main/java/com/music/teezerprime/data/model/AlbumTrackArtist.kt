/*
 * Holds an artist id and a nullable name, read from JSON keys that match the property names.
 */
package com.music.teezerprime.data.model

data class AlbumTrackArtist(
    val id: Long,
    val name: String?
)
