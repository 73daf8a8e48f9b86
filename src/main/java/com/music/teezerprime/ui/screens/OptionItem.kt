package com.music.teezerprime.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One option entry pairing an icon and label with its click action.
 */
data class OptionItem(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit
)
