/*
 * Builds menu rows and the per-track options bottom sheet. OptionItem pairs an icon and label with
 * an action, and OptionItemRow draws one. TrackOptionsSheet shows a fixed add-to-playlist entry,
 * then the caller's extra entries. Whether the sheet is shown depends entirely on the caller's
 * selectedTrackForOptions state: a track opens it and null closes it.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.music.teezerprime.data.model.Track

/**
 * The row runs onClick as it is, so any option that should close the sheet must clear the
 * selection itself.
 */
data class OptionItem(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit
)

// One row of an options bottom sheet (Playlist, Album, Artist): icon, then label; a tap runs the option.
@Composable
fun OptionItemRow(option: OptionItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = option.onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(option.icon, contentDescription = null, tint = Color.White)
        Spacer(Modifier.width(16.dp))
        Text(option.label, color = Color.White, fontSize = 15.sp)
    }
}

// Track options of the Album, Artist and Playlist pages (a track row's "Options" button): while a
// track is selected, a sheet with its title, "Ajouter à une playlist", then the page's moreOptions
// for it; closing it clears the selection.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrackOptionsSheet(
    selectedTrackForOptions: MutableState<Track?>,
    navController: NavController,
    dragHandle: @Composable () -> Unit,
    moreOptions: (Track) -> List<OptionItem> = { emptyList() }
) {
    // When the selection is null, nothing is emitted, so the sheet leaves composition rather than
    // being hidden.
    selectedTrackForOptions.value?.let { track ->
        ModalBottomSheet(
            onDismissRequest = { selectedTrackForOptions.value = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Color(0xFF1A1A1A),
            dragHandle = dragHandle
        ) {
            Text(
                track.trackTitle,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp)
            )
            OptionItemRow(OptionItem(Icons.AutoMirrored.Filled.PlaylistAdd, "Ajouter à une playlist") {
                // Clears the selection before navigating so the sheet is gone when the picker
                // opens; trackId 42 gives the route "select_playlist_for_track/42".
                selectedTrackForOptions.value = null
                navController.navigate("select_playlist_for_track/${track.trackId}")
            })
            // moreOptions is called again on each recomposition; the default lambda adds no rows.
            moreOptions(track).forEach { OptionItemRow(it) }
            Spacer(Modifier.height(24.dp))
        }
    }
}
