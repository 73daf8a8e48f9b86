/*
 * Categories describing where playback was started from.
 */
package com.music.teezerprime.player

enum class SourceType {
    PLAYLIST, ALBUM, ARTIST, SEARCH, RECOMMENDATIONS, QUEUE, RADIO
}
