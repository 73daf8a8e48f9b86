/*
 * A content-type function that ignores its item and always returns null.
 */
package com.music.teezerprime.ui.screens

internal object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
