/*
 * Drives one long scenario through the UI on a phone-sized screen. It plays a search result, uses
 * the player screen's transport controls, seek, repeat and shuffle, sets a favourite, edits the
 * queue, plays from QueueActivity, counts the liked track, lists a queue with repeats and draws a
 * very narrow seek bar. After each action it waits on the test clock until PlayerManagerHolder's
 * state and the session player agree. The steps build on each other: later ids and indices assume
 * the earlier moves and removals.
 */
package com.music.teezerprime

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.core.view.drawToBitmap
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.RepeatMode
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.QueueActivity
import com.music.teezerprime.ui.components.AlbumProgressBar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", instrumentedPackages = [PLAYER_CLOCK])
class PlayerControlsAndQueueTest {
    private val host = TestHost(signInAs = "listener")
    private val speaker = RealTimeSpeaker()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(speaker).around(compose)

    private val state get() = PlayerManagerHolder.get(host.app).playerState.value
    /**
     * The !! assumes the manager's controller exists; it is read only after playback has started.
     */
    private val controller get() = PlayerManagerHolder.get(host.app).getRawPlayer()!!
    private fun queueIds() = state.queue.map { it.trackId }
    private fun sessionIds() = (0 until host.sessionPlayer.mediaItemCount).map { host.sessionPlayer.getMediaItemAt(it).mediaId.toLong() }

    /**
     * The label for removing from favourites means the track is liked; the wait allows 10 s
     * because the favourite goes through the server.
     */
    private fun waitForHeart() = compose.waitUntil(10_000) {
        compose.onAllNodesWithContentDescription("Retirer des favoris").fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun playerControlsAndQueue() {
        // A search result is played: the mini player shows it above the bottom bar.
        compose.playSearchResult("marées", "Phare de nuit")
        // The queue is the three songs found, with the tapped one, 302, current.
        compose.waitOnClock { state.isPlaying && host.sessionPlayer.isPlaying }
        assertEquals(listOf(301L, 302L, 303L), queueIds())
        assertEquals(302L, state.currentTrack?.trackId)
        val mini = compose.onNodeWithTag("mini_player").assert(hasText("Phare de nuit")).fetchSemanticsNode().boundsInRoot
        // The mini player's bottom edge must not pass the top of the bottom bar's Search button.
        assertTrue(mini.bottom <= compose.onNode(hasText("Search") and hasClickAction()).fetchSemanticsNode().boundsInRoot.top)

        // The player screen: pause, next, previous, seek, repeat, shuffle, resume.
        compose.onNodeWithTag("mini_player").performClick()
        compose.waitForText("Léa Marin")
        compose.onNodeWithText("Phare de nuit").assertExists()
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.waitOnClock { !state.isPlaying && !host.sessionPlayer.playWhenReady }
        compose.onNodeWithContentDescription("Suivant").performClick()
        // Next from index 1 lands on index 2, the last of the three.
        compose.waitOnClock { state.currentIndex == 2 && host.sessionPlayer.currentMediaItemIndex == 2 }
        compose.onNodeWithText("Sable chaud").assertExists()
        compose.onNodeWithContentDescription("Précédent").performClick()
        // Two taps step back from index 2 to index 0.
        compose.onNodeWithContentDescription("Précédent").performClick()
        compose.waitOnClock { state.currentTrack?.trackId == 301L && host.sessionPlayer.currentMediaItemIndex == 0 }
        compose.onNodeWithText("Marées").assertExists()
        compose.waitOnClock { controller.isCurrentMediaItemSeekable }
        // A tap in the middle of the bar seeks to half of the first track, so the wait accepts a
        // window around 2 s.
        compose.onNodeWithTag("player_seek").performTouchInput { click(percentOffset(0.5f, 0.5f)) }
        compose.waitOnClock { host.sessionPlayer.currentPosition in 1900L..2100L }
        assertTrue(state.position in 1900L..2100L)
        compose.onNodeWithContentDescription("Répéter").performClick()
        compose.onNodeWithContentDescription("Aléatoire").performClick()
        // One tap each gives repeat-all and shuffle on, and both must reach the session player.
        compose.waitOnClock { host.sessionPlayer.repeatMode == Player.REPEAT_MODE_ALL && host.sessionPlayer.shuffleModeEnabled }
        assertEquals(RepeatMode.ALL, state.repeatMode)
        assertTrue(state.isShuffled && controller.shuffleModeEnabled)
        compose.onNodeWithContentDescription("Lecture").performClick()
        compose.waitOnClock { state.isPlaying && host.sessionPlayer.isPlaying }
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.waitOnClock { !host.sessionPlayer.playWhenReady }

        // The favourite goes to the server, and the heart keeps it once the screen is left.
        // (Search results carry user 1's flags: the heart may start either way.)
        compose.onNode(hasContentDescription("favoris", substring = true)).performClick()
        waitForHeart()

        // The queue: listed, one track moved up, one removed.
        compose.onNodeWithContentDescription("File d'attente").performClick()
        compose.waitForText("Suivants")
        compose.onNodeWithText("À lire").assertExists()
        // Track 303, at index 2, moves up to index 1.
        compose.onNodeWithTag("queue_options_303").performClick()
        compose.onNodeWithText("Monter").performClick()
        // The wait also needs the session player's items to equal the queue item for item.
        compose.waitOnClock { queueIds().take(3) == listOf(301L, 303L, 302L) && sessionIds() == queueIds() }
        compose.onNodeWithTag("queue_options_302").performClick()
        compose.onNodeWithText("Retirer").performClick()
        compose.waitOnClock { queueIds().take(3) == listOf(301L, 303L, 304L) && sessionIds() == queueIds() }
        // The current track, 301, is first, ahead of every edited entry, so its index stays 0.
        assertEquals(0, state.currentIndex)
        compose.onNodeWithContentDescription("Fermer").performClick()
        waitForHeart()

        // QueueActivity shows the same queue; a tapped track plays.
        ActivityScenario.launch(QueueActivity::class.java).use {
            compose.waitForText("Sable chaud")
            compose.onNodeWithText("Sable chaud").performClick()
            compose.waitOnClock { state.currentTrack?.trackId == 303L && host.sessionPlayer.currentMediaItem?.mediaId == "303" }
            // 303 is second in the edited queue, so playing it gives index 1.
            assertEquals(1, state.currentIndex)
        }

        // The library counts the liked track.
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.onNodeWithText("Library").performClick()
        compose.waitForText("1 titres")

        // A track queued more than once, before and after the current one: every entry is listed.
        val t = (301L..303L).associateWith { Track(trackId = it, trackTitle = "t$it") }
        // In 301,302,301,303,301,302,301 the current 303 is at index 3, and 301 appears twice
        // before it and twice after it.
        runBlocking { PlayerManagerHolder.get(host.app).playTrack(t.getValue(303), listOf(301L, 302, 301, 303, 301, 302, 301).map(t::getValue)) }
        ActivityScenario.launch(QueueActivity::class.java).use {
            compose.waitForText("t303")
            // Four rows for t301 show that no repeated entry is merged or hidden.
            compose.onAllNodesWithText("t301").assertCountEquals(4)
        }

        // A seek bar laid out narrower than its thumb still draws.
        compose.runOnUiThread { compose.activity.setContent { Box(Modifier.width(8.dp)) { AlbumProgressBar(0.5f) {} } } }
        compose.waitForIdle()
        compose.runOnUiThread { compose.activity.window.decorView.drawToBitmap() }
    }
}
