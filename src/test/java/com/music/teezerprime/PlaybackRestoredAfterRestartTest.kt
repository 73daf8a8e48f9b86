/*
 * Plays a search result, pauses it, then restarts the player and the activity. It checks that the
 * queue, the current index and the paused state come back, both in PlayerManagerHolder's state and
 * in the session player, and that the mini player shows the track again. The rule chain starts
 * TestHost first, then RealTimeSpeaker so audio plays on the test clock, then the activity. The
 * saved state is read from the player_state shared preferences and from the user's
 * playback_session node in the database.
 */
package com.music.teezerprime

import android.content.Context
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.database.FirebaseDatabase
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", instrumentedPackages = [PLAYER_CLOCK])
class PlaybackRestoredAfterRestartTest {
    private val host = TestHost(signInAs = "restart")
    private val speaker = RealTimeSpeaker()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(speaker).around(compose)

    /**
     * A getter, so each wait reads the holder's current state instead of a value taken when the
     * test was built.
     */
    private val state get() = PlayerManagerHolder.get(host.app).playerState.value
    /**
     * The session player's media ids parsed as track ids, so they can be compared with the state's
     * queue.
     */
    private fun sessionIds() = (0 until host.sessionPlayer.mediaItemCount).map { host.sessionPlayer.getMediaItemAt(it).mediaId.toLong() }

    @Test
    fun playbackStateRestoredAfterRestart() {
        compose.playSearchResult("marées", "Phare de nuit")
        compose.waitOnClock { state.isPlaying }
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.waitOnClock { !host.sessionPlayer.playWhenReady }

        // Saved on the device and in the user's session.
        val prefs = host.app.getSharedPreferences("player_state", Context.MODE_PRIVATE)
        // Index 1 is the second of the three songs found, the one that was tapped.
        assertEquals(1, prefs.getInt("currentIndex", -1))
        assertTrue(prefs.getString("queue", "")!!.contains("Sable chaud"))
        val session = FirebaseDatabase.getInstance("https://music-session-db.example/").reference
            .child("users/${host.user.id}/playback_session").get().result!!
        assertEquals(1L, session.child("currentIndex").value)
        assertEquals(3, session.child("queue").children.count())

        // A restart: a new player and service, a new activity.
        host.restartPlayer()
        compose.activityRule.scenario.recreate()

        // Waits for both sides, because the state and the session player are each checked below.
        compose.waitOnClock { state.currentTrack?.trackId == 302L && host.sessionPlayer.currentMediaItem?.mediaId == "302" }
        assertEquals(listOf(301L, 302L, 303L), state.queue.map { it.trackId })
        assertEquals(listOf(301L, 302L, 303L), sessionIds())
        assertEquals(1, state.currentIndex)
        // The restore must not resume playback, since the track was paused before the restart.
        assertFalse(host.sessionPlayer.playWhenReady)
        compose.waitUntil { compose.onAllNodes(hasTestTag("mini_player") and hasText("Phare de nuit")).fetchSemanticsNodes().size == 1 }
    }
}
