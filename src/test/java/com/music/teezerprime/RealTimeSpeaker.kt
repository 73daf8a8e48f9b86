package com.music.teezerprime

import android.os.SystemClock
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's AudioTrack counts audio as played the moment it is written, so ExoPlayer plays a
 * track as fast as it loads. With this rule the speaker plays in step with the test clock
 * (SystemClock), as a phone's AudioTrack does: a write returns once the audio written so far has
 * had time to play. Turn it off ([on] = false) before a player is released while playing: the
 * release waits for the audio thread.
 */
class RealTimeSpeaker : ExternalResource() {
    @Volatile var on = false
    private var playedUntil = 0L

    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, format ->
        val bytesPerMs = format.sampleRate * format.frameSizeInBytes / 1000.0
        // A gap (pause, seek, loading) plays nothing, like an underrun.
        playedUntil = maxOf(playedUntil, SystemClock.uptimeMillis()) + (data.size / bytesPerMs).toLong()
        while (on && SystemClock.uptimeMillis() < playedUntil) Thread.sleep(1)
    }

    override fun before() {
        on = true
        ShadowAudioTrack.addAudioDataListener(listener)
    }

    override fun after() {
        on = false
        ShadowAudioTrack.removeAudioDataListener(listener)
    }
}
