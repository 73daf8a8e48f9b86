package com.music.teezerprime.ui.screens

/**
 * Default per-item value for the lazy `items` call; every item maps to null.
 */
internal fun horizontalListNullContentType(): (Any?) -> Any? {
    // Ignores its argument, so every item gets the same null.
    return { null }
}
