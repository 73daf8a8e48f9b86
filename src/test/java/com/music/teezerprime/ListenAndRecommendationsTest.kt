/*
 * Checks that a listen is recorded only after 30 s of play, and that recommendations extend the
 * queue once its last track plays. Time moves by advancing the main looper's clock with idleFor,
 * while recentIds asks the server directly through MusicRepository. The rules run host, then
 * speaker, then compose, and Config instruments the package named by PLAYER_CLOCK.
 */
package com.music.teezerprime

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** "Béton" (322) lasts 40 s in the local server's catalogue, so it is still playing at 30 s. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", instrumentedPackages = [PLAYER_CLOCK])
class ListenAndRecommendationsTest {
    private val host = TestHost(signInAs = "recent")
    private val speaker = RealTimeSpeaker()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(speaker).around(compose)

    private val state get() = PlayerManagerHolder.get(host.app).playerState.value
    private fun queueIds() = state.queue.map { it.trackId }
    private fun sessionIds() = (0 until host.sessionPlayer.mediaItemCount).map { host.sessionPlayer.getMediaItemAt(it).mediaId.toLong() }
    /**
     * The server's recent tracks for the user, in the order it returns them.
     */
    private fun recentIds() = runBlocking { MusicRepository().getRecentTracks(host.user.id).getOrThrow().map { it.trackId } }

    @Test
    fun listenOf30sIsRecordedAndRecommendationsFollowTheLastTrack() {
        compose.playSearchResult("béton", "Béton")
        compose.waitOnClock { state.isPlaying }

        // 29 s of play record nothing; past 30 s the server has the listen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        // At 29 s the server has no listen yet.
        assertEquals(emptyList<Long>(), recentIds())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two more seconds make 31, past the threshold; the server then gets up to 10 s to store
        // it.
        compose.waitUntil(10_000) { recentIds() == listOf(322L) }
        // The 40 s track is still playing at 31 s.
        assertTrue(state.isPlaying)

        // The only track was the last: recommendations follow it, in the queue and in the player.
        compose.waitOnClock { queueIds().size > 1 && sessionIds() == queueIds() }
        assertEquals(322L, queueIds().first())
        // The current index stays 0: the recommendations are added after the playing track.
        assertEquals(0, state.currentIndex)
    }

    @Test
    fun aTrackThatFollowsWithoutAPauseIsRecordedAfterItsOwn30s() {
        // "Galets" (3 s) ends and "Béton" follows while playing: only "Béton" reaches 30 s.
        compose.waitForText("Wrapped")
        val queue = listOf(Track(trackId = 307, trackTitle = "Galets"), Track(trackId = 322, trackTitle = "Béton"))
        // Starts 307 with both tracks as the queue, so 322 follows on its own.
        runBlocking { PlayerManagerHolder.get(host.app).playTrack(queue[0], queue) }
        compose.waitOnClock { state.currentTrack?.trackId == 322L && state.isPlaying }
        // The 31 s count from 322's start; 307's 3 s are never recorded, so the only listen is
        // 322.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        compose.waitUntil(10_000) { recentIds() == listOf(322L) }
    }
}
