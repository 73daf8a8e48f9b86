/*
 * Turns a per-item key function into the index-based form that the lazy items call takes.
 */
package com.music.teezerprime.ui.screens

internal fun horizontalListKeyAt(key: (Any?) -> Any, items: List<Any?>): (Int) -> Any {
    return { index -> key(items[index]) }
}
