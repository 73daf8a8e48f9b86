package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the item at the given index of [items] with [itemContent].
 */
internal fun horizontalListItemContent(
    items: List<Any?>,
    itemContent: @Composable (item: Any?) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit {
    // The item is looked up by index on each call, so index must be valid.
    return { index -> itemContent(items[index]) }
}
