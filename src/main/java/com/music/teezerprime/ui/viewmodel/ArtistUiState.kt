/*
 * Holds the artist screen's state: the loaded details, the follow flag, an optional bio and the
 * loading and error status.
 */
package com.music.teezerprime.ui.viewmodel

import com.music.teezerprime.data.model.ArtistFullDetailsResponse

data class ArtistUiState(
    val isLoading: Boolean = true,
    val artistData: ArtistFullDetailsResponse? = null,
    val error: String? = null,
    val bio: String? = null,
    val isFollowed: Boolean = false
)
