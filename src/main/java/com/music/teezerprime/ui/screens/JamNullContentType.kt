package com.music.teezerprime.ui.screens

// Default content type of a lazy-list item: none.
internal object JamNullContentType : Function1<Any?, Any?> {
  /**
   * Ignores its argument and gives null for every item.
   */
  override fun invoke(item: Any?): Any? = null
}
