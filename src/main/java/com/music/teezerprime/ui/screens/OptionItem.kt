package com.music.teezerprime.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One option entry pairing an icon and label with its click action.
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
