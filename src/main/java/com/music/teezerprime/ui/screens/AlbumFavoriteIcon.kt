/*
 * Draws the album favorite heart from the shared album UI state, switching between filled and
 * outlined icons and between primary and gray tint.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color

import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.ui.viewmodel.AlbumUiState

// --- Album favorite heart icon ---

internal class AlbumFavoriteIcon(private val state: State<AlbumUiState>) {
    @Composable
    operator fun invoke() {
        // Icon and tint both read the same isFavorite flag, so they change together, and the null
        // content description gives the icon no label of its own.
        Icon(
            imageVector = if (state.value.isFavorite) Icons.Default.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = null,
            tint = if (state.value.isFavorite) AppColors.primary else Color.Gray
        )
    }
}
