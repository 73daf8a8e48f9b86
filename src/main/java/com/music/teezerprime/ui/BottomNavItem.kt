/*
 * Bundles a route string, text label and vector icon together.
 */
package com.music.teezerprime.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val route: String,
    val label: String,
    val icon: ImageVector
)
