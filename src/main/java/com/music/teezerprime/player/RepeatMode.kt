/*
 * Repeat choices, which toggleRepeatMode cycles in declaration order.
 */
package com.music.teezerprime.player

enum class RepeatMode {
    OFF,
    ALL,
    ONE
}
