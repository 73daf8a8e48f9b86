/*
 * A JUnit rule that makes Robolectric's AudioTrack report playback at real speed on the test
 * clock. A listener on every written buffer counts the bytes for each track. A daemon thread polls
 * every track about once per millisecond. Both call move, which advances the played count by the
 * elapsed time and writes the head back into the shadow. The shared map is locked on itself,
 * because the listener and the thread run on different threads.
 */
package com.music.teezerprime

import android.media.AudioTrack
import android.os.SystemClock
import java.util.WeakHashMap
import kotlin.concurrent.thread
import org.junit.rules.ExternalResource
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric's AudioTrack counts audio as played the moment it is written, so ExoPlayer plays a
 * track as fast as it loads. With this rule an AudioTrack plays what was written to it in step with
 * the test clock (SystemClock), as a phone's does: its playback head moves while it plays (and while
 * a stopped track plays out its data), stays still while paused, and never passes what was written.
 * ExoPlayer also reads System.nanoTime: test classes that play take
 * `@Config(instrumentedPackages = [PLAYER_CLOCK])`, so that it reads the test clock too.
 */
const val PLAYER_CLOCK = "androidx.media3.common.util"

class RealTimeSpeaker : ExternalResource() {
    /**
     * Per-track playback: bytes written, bytes played (kept fractional), the clock time of the
     * last move, and whether the track has ever played.
     */
    private class Played(val bytesPerMs: Double, val frameSize: Int) {
        var written = 0L
        var played = 0.0
        var at = SystemClock.uptimeMillis()
        var started = false
    }

    /**
     * Weak keys let released tracks drop out of the map.
     */
    private val tracks = WeakHashMap<AudioTrack, Played>()
    @Volatile private var running = false

    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { track, data, format ->
        synchronized(tracks) {
            // Bytes per millisecond come from the format: 44100 Hz with 4-byte frames gives 176.4.
            val played = tracks.getOrPut(track) { Played(format.sampleRate * format.frameSizeInBytes / 1000.0, format.frameSizeInBytes) }
            played.written += data.size
            move(track, played)
        }
    }

    // Advances the head of [track] to the test clock, and sets it where Robolectric reads it.
    private fun move(track: AudioTrack, played: Played) {
        val now = SystemClock.uptimeMillis()
        val state = track.playState
        if (state == AudioTrack.PLAYSTATE_PLAYING) played.started = true
        // A track that stopped before it ever played has nothing to play out, so its head stays
        // put.
        if (state == AudioTrack.PLAYSTATE_PLAYING || (state == AudioTrack.PLAYSTATE_STOPPED && played.started)) {
            played.played = minOf(played.written.toDouble(), played.played + (now - played.at) * played.bytesPerMs)
        }
        // The timestamp moves on even while the track is paused, so paused time is never counted
        // as played.
        played.at = now
        // Rounded down to whole frames: with 4-byte frames, 1001.5 bytes played gives a head of
        // 1000.
        val head = (played.played / played.frameSize).toInt() * played.frameSize
        ReflectionHelpers.setField(Shadow.extract<ShadowAudioTrack>(track), "numBytesReceived", head)
    }

    override fun before() {
        running = true
        ShadowAudioTrack.addAudioDataListener(listener)
        thread(isDaemon = true, name = "speaker") {
            while (running) {
                synchronized(tracks) { tracks.forEach { (track, played) -> move(track, played) } }
                Thread.sleep(1)
            }
        }
    }

    override fun after() {
        running = false
        ShadowAudioTrack.removeAudioDataListener(listener)
    }
}
