/*
 * Content-type lambda for videos that returns null for every item.
 */
package com.music.teezerprime.ui.screens

import com.music.teezerprime.data.model.VideoItem

object VideoContentTypeNone : Function1<VideoItem, Any?> {
    override fun invoke(item: VideoItem): Any? = null
}
