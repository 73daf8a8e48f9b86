package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.Album

/**
 * success is an Int flag, and album stays null when the key is absent.
 */
data class AlbumsResponse(
    val success: Int,
    val album: List<Album>?           // NOTE: clé "album" (singulier) !
)
