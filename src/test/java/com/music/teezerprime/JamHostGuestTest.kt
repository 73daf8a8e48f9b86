/*
 * Runs the Jam feature end to end, first with the app's user hosting from the Jam screen and a
 * bare JamViewModel joining as guest, then with the roles swapped: another JamViewModel hosts and
 * the app's player joins as guest. The assertions compare three views of the same session: the
 * PlayerManagerHolder's player state, TestHost's session player and the guest view model's flows.
 * The chain runs host, then speaker, then compose, so the activity starts last. Config fixes a
 * tall screen and instruments the package named by PLAYER_CLOCK.
 */
package com.music.teezerprime

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.database.FirebaseDatabase
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.PlayerStateManager
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.viewmodel.JamViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The host is the app's user, on the Jam screen. The process holds one player, so the guest is a
 * second JamViewModel (with its own JamRepository) on the same Firebase stand-in, without a player.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", instrumentedPackages = [PLAYER_CLOCK])
class JamHostGuestTest {
    private val host = TestHost(signInAs = "jamhost")
    private val speaker = RealTimeSpeaker()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(speaker).around(compose)

    /**
     * A getter, so each wait re-reads the holder's current state instead of a value captured once.
     */
    private val state get() = PlayerManagerHolder.get(host.app).playerState.value
    /**
     * Reads every media item of the session player in order and parses its mediaId as a Long, so
     * the result can be compared directly with queue track ids.
     */
    private fun sessionIds() = (0 until host.sessionPlayer.mediaItemCount).map { host.sessionPlayer.getMediaItemAt(it).mediaId.toLong() }

    @Test
    fun jamHostAndGuest() {
        // The host plays, then starts a Jam seeded with the queue, and pauses it there.
        compose.playSearchResult("marées", "Phare de nuit")
        compose.waitOnClock { state.isPlaying }
        compose.onNode(hasText("Home") and hasClickAction()).performClick()
        compose.waitForText("Jam")
        compose.onNodeWithText("Jam").performClick()
        compose.onNodeWithText("Démarrer une Jam").performClick()
        // The third queued title appears once the Jam has been seeded with the whole queue, not
        // only the current track.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Sable chaud")).fetchSemanticsNodes().isNotEmpty() }
        // The session id is the first text entry of the tagged node's Text semantics; the guest
        // needs it to join.
        val sessionId = compose.onNodeWithTag("jam_session_id").fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        compose.onNodeWithTag("jam_play_pause").performClick()
        // Pausing through the Jam control must also stop the session player.
        compose.waitOnClock { !host.sessionPlayer.playWhenReady }

        // The guest joins with the id: the tracks and the host's playback.
        val guest = JamViewModel()
        // The guest's user id is the host's plus 100_000, so the session sees two different users;
        // the result callback is ignored.
        guest.joinSession(host.user.id + 100_000, "Invité", sessionId) { _, _ -> }
        // The guest sees the host's three tracks in queue order.
        compose.waitOnClock { guest.tracks.value.map { it["trackTitle"] } == listOf("Marées", "Phare de nuit", "Sable chaud") }
        val playback = guest.sessionSnapshot.value!!.child("playback")
        // The playback node carries the host's current track, 302, and its paused state.
        assertEquals(302L, playback.child("trackId").value)
        assertEquals(false, playback.child("isPlaying").value)

        // A track the guest adds reaches the host's queue; the host's track stays current.
        guest.addTrack(mapOf("trackId" to 312L, "trackTitle" to "Velours", "trackCover" to "", "artistName" to "Nora Vega")) { _, _ -> }
        // Track 312 is appended after 301, 302 and 303, both in the app's queue and in the session
        // player's items.
        compose.waitOnClock { state.queue.map { it.trackId } == listOf(301L, 302L, 303L, 312L) && sessionIds() == listOf(301L, 302L, 303L, 312L) }
        compose.waitForText("Velours")
        assertEquals(302L, state.currentTrack?.trackId)
        // mediaId is a string, hence "302" rather than 302L.
        assertEquals("302", host.sessionPlayer.currentMediaItem?.mediaId)

        // Both leave: the session no longer reaches either.
        guest.leaveJam()
        compose.onNodeWithText("Quitter").performClick()
        compose.waitForText("Démarrer une Jam")
        // Writes a track straight into the session's tracks after both have left, as a late change
        // from elsewhere.
        FirebaseDatabase.getInstance("https://jam-sessions-db.example/").getReference("sessions/$sessionId/tracks").push()
            .setValue(mapOf("trackId" to 313L, "trackTitle" to "Soie", "artistName" to "Nora Vega"))
        shadowOf(Looper.getMainLooper()).idle()
        // The queue stays at its 4 tracks, so the host no longer listens to the session.
        assertEquals(4, state.queue.size)
        assertNull(guest.sessionSnapshot.value)
        // Leaving clears the guest's snapshot and track list.
        assertEquals(emptyList<Any>(), guest.tracks.value)
    }

    @Test
    fun aReleasedGuestPlayerNoLongerFollowsTheJam() {
        // Another user hosts; the app's player joins as a guest and takes the session's tracks.
        val other = JamViewModel()
        var sessionId: String? = null
        // The callback's second argument is the new session's id; it arrives asynchronously, hence
        // the wait after it.
        other.signInAndCreateSession(host.user.id + 100_000, "Hôte", "Jam") { _, id -> sessionId = id }
        compose.waitOnClock { sessionId != null }
        fun add(id: Long) = other.addTrack(mapOf("trackId" to id, "trackTitle" to "t$id", "trackCover" to "", "artistName" to "Léa Marin")) { _, _ -> }
        add(301)
        // The app's player joins as guest and must take the session's single track, 301.
        PlayerManagerHolder.get(host.app).joinJamAsGuest(sessionId!!)
        compose.waitOnClock { state.queue.map { it.trackId } == listOf(301L) }

        // Released, as at logout: what the session gets next no longer reaches the player's state.
        PlayerManagerHolder.release()
        add(312)
        shadowOf(Looper.getMainLooper()).idle()
        // Track 312, added after the release, must not reach the shared player state.
        assertFalse(312L in PlayerStateManager.playerState.value.queue.map { it.trackId })
    }
}
