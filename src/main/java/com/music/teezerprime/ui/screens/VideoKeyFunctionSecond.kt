/*
 * Index-to-key lookup over the videos, declared to return Any? although the wrapped key lambda is
 * non-null.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.VideoItem

class VideoKeyFunctionSecond(
    private val key: (VideoItem) -> Any,
    private val items: List<VideoItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
