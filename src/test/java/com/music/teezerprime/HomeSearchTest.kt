/*
 * Drives MainActivity under Robolectric through two user journeys: a home feed built from one
 * recorded listen, and a search that covers the debounce, result tabs, playing a result and query
 * chips. Each test class puts its TestHost as the outer rule and the compose rule last, so the
 * host is ready before the activity launches. HomeFeedTest adds a rule between the two that
 * records the listen through MusicRepository before the activity starts. Page navigation is
 * checked by waiting for the page's play-button tag to appear and, after going back, to vanish.
 */
package com.music.teezerprime

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.MainActivity
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Runs between the host's set-up and the activity's start. */
private fun beforeStart(block: () -> Unit) = object : ExternalResource() {
    // The timing comes only from the rule's place in a RuleChain; after() keeps ExternalResource's
    // default, which does nothing.
    override fun before() = block()
}

/** Scrolls the screen's vertical list until a node shows the text. */
private fun AndroidComposeTestRule<*, *>.scrollListTo(text: String) {
    // Requiring a vertical scroll range leaves out horizontal rows that also offer
    // scroll-to-index, so exactly one node matches; onNode fails if none or several do.
    onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        .performScrollToNode(hasText(text))
}

/**
 * Goes through the activity's OnBackPressedDispatcher on the UI thread, the same path a system
 * back press takes, so the app's registered back callbacks run.
 */
private fun AndroidComposeTestRule<*, *>.back() = runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

@RunWith(AndroidJUnit4::class)
class HomeFeedTest {
    private val host = TestHost(signInAs = "listener")
    private val compose = createAndroidComposeRule<MainActivity>()

    // One listen before the start: track 309 (album 204, artist 103) heard from playlist 402.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host)
        .around(beforeStart { runBlocking { MusicRepository().addRecentTrack(host.user.id, 309, 402, "playlist").getOrThrow() } })
        .around(compose)

    @Test
    fun homeFeed() {
        // The artist of the seeded listen shows only once the feed, including the recent grid, has
        // loaded.
        compose.waitForText("DJ Kamel")
        compose.onNodeWithText("Ad").assertExists()
        // The recent grid: playlist, album and artist of the listen; each opens its page.
        for ((title, tag) in listOf("Nuits Blanches" to "album_play", "DJ Kamel" to "artist_play", "Soirée électro" to "playlist_play")) {
            // [0] takes the first match because a title can appear in more than one section;
            // performScrollTo brings it on screen before the click.
            compose.onAllNodesWithText(title)[0].performScrollTo().performClick()
            // Each kind of page is recognised by its own play-button tag; 15 s leaves time for the
            // page's server fetch.
            compose.waitUntil(15_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }
            compose.back()
            // Waiting for the tag to disappear proves that back popped the page before the next
            // iteration looks for a title on the feed.
            compose.waitUntil(5_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isEmpty() }
        }
        // The Home tab leads away from a page opened from home.
        compose.onAllNodesWithText("Soirée électro")[0].performScrollTo().performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("playlist_play").fetchSemanticsNodes().isNotEmpty() }
        // Text plus a click action selects the bottom bar's Home item rather than any other "Home"
        // text.
        compose.onNode(hasText("Home") and hasClickAction()).performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithTag("playlist_play").fetchSemanticsNodes().isEmpty() }
        // The server's sections, in the home's order.
        for (title in listOf("Nouveautés recommandées", "Playlists en accroissement", "Playlists populaires", "Ambiances", "Parce que vous l'avez écouté")) {
            // scrollListTo fails when the list never composes a node with the title, so every
            // section must be present.
            compose.scrollListTo(title)
        }
    }
}

@RunWith(AndroidJUnit4::class)
class SearchAndPlayTest {
    private val host = TestHost(signInAs = "searcher")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /** The search waits 400 ms on the main looper's clock, which only moves when told. */
    private fun debounce() {
        // idleFor advances the main looper's clock by 450 ms, 50 ms past the debounce, and runs
        // the tasks that fall due; waitForIdle then lets composition settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450))
        compose.waitForIdle()
    }

    /**
     * True as soon as any node, in any part of the screen, carries the exact text.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun searchAndPlayAResult() {
        compose.waitForText("Wrapped")
        compose.onNode(hasText("Search") and hasClickAction()).performClick()
        // The search field is the only node with a set-text action; onNode is resolved again on
        // each use, so the same interaction serves every later input.
        val field = compose.onNode(hasSetTextAction())
        // Two characters: past the debounce, no search is running nor shown.
        field.performTextInput("ch")
        debounce()
        // Neither a "Tracks" header nor any node with progress-bar info may exist, so a two-letter
        // query starts no search and shows no loader.
        assertFalse(shown("Tracks") || compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isNotEmpty())
        // Three: songs, videos, albums, artists and playlists from the server.
        field.performTextInput("e")
        debounce()
        compose.waitForText("Tracks")
        // A video result, checked next to the "Tracks" header.
        compose.onNodeWithText("DJ Kamel - Nuits Blanches (clip officiel)").assertExists()
        // Each section header and one item from it must be reachable in the vertical list.
        for (title in listOf("Albums", "Escales", "Artists", "Orchestre du Phare", "Playlists", "Rock et cordes")) compose.scrollListTo(title)
        // The "Artists" tab leaves only the artists.
        compose.onNode(hasText("Artists") and hasClickAction()).performClick()
        // waitUntil's default timeout of one second applies here.
        compose.waitUntil { !shown("Tracks") }
        compose.onNodeWithText("Orchestre du Phare").assertExists()
        // Album and playlist results are gone, so the tab filters instead of just scrolling.
        assertFalse(shown("Escales") || shown("Rock et cordes"))
        // Back to "All" so that the song results are listed again.
        compose.onNode(hasText("All") and hasClickAction()).performClick()
        // A song tap plays it, the results as queue.
        compose.scrollListTo("Vieux-Port")
        compose.onNodeWithText("Vieux-Port").performClick()
        val player = PlayerManagerHolder.get(host.app).playerState
        // Track 310 must become current; 10 s allows the player to load it.
        compose.waitUntil(10_000) { player.value.currentTrack?.trackId == 310L }
        // A queue of 7 shows that the whole list of track results, not only the tapped song,
        // became the queue.
        assertEquals(7, player.value.queue.size)
        // The query comes back as a chip: a tap puts it back in the field, the close icon removes it.
        field.performTextClearance()
        // The chip's own click action: under Robolectric its text measures a few pixels wide, so a
        // touch at its centre falls in the close icon's enlarged touch area.
        compose.onNodeWithText("che").performSemanticsAction(SemanticsActions.OnClick)
        // Tapping the chip writes its query back into the field.
        field.assert(hasText("che"))
        field.performTextClearance()
        compose.onNodeWithContentDescription("Remove").performClick()
        // With the field empty and the chip removed, no node shows "che".
        compose.waitUntil { !shown("che") }
    }
}
