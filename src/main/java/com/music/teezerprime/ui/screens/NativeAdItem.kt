/*
 * Shows a native ad between 16 dp spacers in a lazy list, or nothing at all, depending on the
 * premium flag given when the item is built.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * isPremium is fixed for each instance, so a change of status takes a new NativeAdItem.
 */
internal class NativeAdItem(private val isPremium: Boolean) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Only non-premium users see the ad and its spacing; for premium users this item draws
        // nothing.
        if (!isPremium) {
            Spacer(Modifier.height(16.dp))
            NativeAdComponent("ca-app-pub-0000000000000000/0000000000")
            Spacer(Modifier.height(16.dp))
        }
    }
}
