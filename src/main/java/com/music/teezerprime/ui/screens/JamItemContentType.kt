package com.music.teezerprime.ui.screens

// Maps a lazy-list index to the content type of the item at that index.
internal class JamItemContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  /**
   * Index must lie within items; items of equal type can share layouts.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
