/*
 * Looks up the video at an index and returns the content type the wrapped lambda gives it; an
 * index outside the list throws.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.VideoItem

class VideoContentTypeFunctionSecond(
    private val contentType: (VideoItem) -> Any?,
    private val items: List<VideoItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
