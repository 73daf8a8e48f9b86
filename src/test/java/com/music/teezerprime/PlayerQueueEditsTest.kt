/*
 * Calls PlayerManager directly, without UI. It checks how the current track and its index follow
 * queue edits, and how position and duration reset after a skip while paused. Every check goes
 * through assertCurrent, which compares the manager's state, its raw controller and the session
 * player, including whether the session player's items equal the state's queue.
 */
package com.music.teezerprime

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.player.PlayerManagerHolder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Index moves: queue edits around the current track (the queue screen only edits after it), and skips while paused. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", instrumentedPackages = [PLAYER_CLOCK])
class PlayerQueueEditsTest {
    private val host = TestHost()
    private val speaker = RealTimeSpeaker()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(speaker)

    private lateinit var pm: PlayerManager

    /**
     * Each round moves the main looper's clock 20 ms and sleeps briefly in real time for the
     * player's threads; 500 rounds give about 10 s of test clock.
     */
    private fun idleUntil(condition: () -> Boolean) {
        repeat(500) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
        }
        fail("condition not met")
    }

    /** The current track is [id] at [index] in the state, the controller and the session's player, whose items match the queue. */
    private fun assertCurrent(id: Long, index: Int) {
        val session = host.sessionPlayer
        // Six values in one list, so a single equality covers the current id, the current index,
        // the id found at that index, the controller's and the session player's indices, and
        // whether the items match the queue.
        fun seen(): List<Any?> {
            val state = pm.playerState.value
            return listOf(state.currentTrack?.trackId, state.currentIndex, state.queue.getOrNull(index)?.trackId,
                pm.getRawPlayer()!!.currentMediaItemIndex, session.currentMediaItemIndex,
                (0 until session.mediaItemCount).map { session.getMediaItemAt(it).mediaId.toLong() } == state.queue.map { it.trackId })
        }
        val expected = listOf(id, index, id, index, index, true)
        // A timeout is swallowed here so the assertion below fails with the full expected and seen
        // lists.
        runCatching { idleUntil { seen() == expected } }
        assertEquals(expected, seen())
    }

    @Test
    fun editsAroundTheCurrentTrackKeepItsIndex() {
        pm = PlayerManagerHolder.get(host.app)
        idleUntil { pm.getRawPlayer() != null }
        val tracks = (301L..305L).map { Track(trackId = it, trackTitle = "t$it") }
        runBlocking { pm.playTrack(tracks[2], tracks) }
        pm.pause()
        // 303 is the third of 301..305, so its index is 2.
        assertCurrent(303, 2)

        pm.removeTrack(0)        // 302 303 304 305
        // Removing a track before the current one lowers its index by one.
        assertCurrent(303, 1)
        pm.moveTrack(3, 0)       // 305 302 303 304
        assertCurrent(303, 2)
        pm.moveTrack(2, 3)       // 305 302 304 303: the current track itself
        // Moving the current track carries its index along with it.
        assertCurrent(303, 3)
        pm.addToQueue(Track(trackId = 306, trackTitle = "t306"))
        // Appending after the current track leaves its index alone.
        assertCurrent(303, 3)
        pm.removeTrack(3)        // the current track: the next one takes its place
        // 306 was appended right after 303, so it becomes current at the same index.
        assertCurrent(306, 3)
    }

    @Test
    fun skippingWhilePausedShowsTheNewTracksProgress() {
        // Position and duration are polled only while playing.
        pm = PlayerManagerHolder.get(host.app)
        idleUntil { pm.getRawPlayer() != null }
        val tracks = (301L..303L).map { Track(trackId = it, trackTitle = "t$it") }
        runBlocking { pm.playTrack(tracks[0], tracks) }
        // Plays past 1.5 s first, so any leftover position would still show after the skip.
        idleUntil { pm.playerState.value.position > 1500 }
        pm.pause()
        idleUntil { !host.sessionPlayer.playWhenReady }
        pm.next()
        assertCurrent(302, 1)
        // The player screen's bar and times: 0 of 3 s (or of the track's own length while unknown), not 1.5 of 4 s
        assertEquals(0L, pm.playerState.value.position)
        // Accepts 3000 for the second track, or zero or below while its length is not yet known.
        assertTrue(pm.playerState.value.duration.let { it == 3000L || it <= 0 })
    }
}
