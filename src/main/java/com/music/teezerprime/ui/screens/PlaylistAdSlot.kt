/*
 * Shows a native ad between two 16dp spacers as one lazy-list item, but only for non-premium
 * users.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.PlaylistAdSlot(isPremium: Boolean) {
    // Premium users get nothing here, so the slot takes no height.
    if (!isPremium) {
        Spacer(modifier = Modifier.height(16.dp))
        NativeAdComponent(adUnitId = "ca-app-pub-0000000000000000/0000000000")
        Spacer(modifier = Modifier.height(16.dp))
    }
}
