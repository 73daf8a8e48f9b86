package com.music.teezerprime.ui.screens

// Maps a lazy-list index to the key of the item at that index.
internal class JamItemKey(
  private val key: Function1<Any?, Any>,
  private val items: List<Any?>,
) : Function1<Int, Any> {
  /**
   * Index must lie within items; returned keys must be unique across the list.
   */
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
