/*
 * Shows the album download control from the shared album UI state. While the album is downloading
 * it draws a small spinner; otherwise it draws a download icon tinted by whether every track is
 * already stored. Reading state.value here makes Compose redraw when that state changes.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.ui.viewmodel.AlbumUiState

// --- Album download icon ---

internal class AlbumDownloadIcon(private val state: State<AlbumUiState>) {
    @Composable
    operator fun invoke() {
        if (state.value.isDownloadingAlbum) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = AppColors.primary,
                strokeWidth = 2.dp
            )
        } else {
            val tracks = state.value.tracks
            // The isNotEmpty guard is needed because all is true on an empty list. With three
            // tracks and only two of their ids downloaded, the result is false and the icon stays
            // gray.
            val allDownloaded = tracks.isNotEmpty() && tracks.all { it.id in state.value.downloadedTrackIds }
            Icon(
                imageVector = Icons.Default.DownloadForOffline,
                contentDescription = "Download",
                tint = if (allDownloaded) AppColors.primary else Color.Gray
            )
        }
    }
}
