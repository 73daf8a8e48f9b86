/*
 * Shows a check in the primary colour when the playlist is in the library, otherwise a grey add
 * icon.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Playlist

@Composable
internal fun PlaylistInLibraryIcon(
    playlist: Playlist?,
) {
    // A null playlist counts as not in the library, so the grey add icon shows.
    val isInLib = playlist?.isInLibrary ?: false
    if (isInLib) {
        Icon(Icons.Default.Check, null, tint = AppColors.primary)
    } else {
        Icon(painterResource(R.drawable.add), null, tint = Color(0xFFB3B3B3))
    }
}
