/*
 * Turns a per-item content-type function into one that takes an index.
 */
package com.music.teezerprime.ui.screens

internal fun horizontalListContentTypeAt(
    contentType: (Any?) -> Any?,
    items: List<Any?>,
): (Int) -> Any? {
    // The index must be within the bounds of items.
    return { index -> contentType(items[index]) }
}
