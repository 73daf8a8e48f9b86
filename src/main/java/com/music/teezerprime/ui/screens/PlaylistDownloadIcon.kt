/*
 * Shows a small spinner while the playlist is downloading; otherwise it shows a download icon,
 * tinted with the primary colour only when every track is downloaded.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.ui.viewmodel.PlaylistUiState

@Composable
internal fun PlaylistDownloadIcon(
    uiState: PlaylistUiState,
    tracks: List<Track>,
) {
    if (uiState.isDownloadingPlaylist) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = AppColors.primary, strokeWidth = 2.dp)
    } else {
        // The isNotEmpty check is needed because all() returns true on an empty list; for example,
        // 3 tracks with 2 of their ids downloaded gives false and a grey tint.
        val allDownloaded = tracks.isNotEmpty() && tracks.all { uiState.downloadedTrackIds.contains(it.trackId) }
        Icon(Icons.Default.DownloadForOffline, null, tint = if (allDownloaded) AppColors.primary else Color(0xFFB3B3B3))
    }
}
