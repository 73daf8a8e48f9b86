/*
 * UI test of the artist page against the test server. It covers a follow state that survives
 * leaving the page, playing the artist's tracks, and the albums, playlists, bio and related
 * artists further down. It also checks an error page with retry for an unknown id, and calls the
 * video playback helper directly. Later steps reuse the player singleton and the signed-in user
 * from TestHost.
 */
package com.music.teezerprime

import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.createGraph
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.SourceType
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.screens.ArtistScreen
import com.music.teezerprime.ui.screens.playArtistVideo
import com.music.teezerprime.ui.theme.TeezerPrimeTheme
import com.music.teezerprime.ui.viewmodel.ArtistViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ArtistTest {
    private val host = TestHost(signInAs = "artist")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * Returns false rather than failing when no node has the tag, so it can serve as a waitUntil
     * condition.
     */
    private fun shows(tag: String) = compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun artistFollowPlayRelated() {
        // Opens Léa Marin, artist 101, whose track 301 marks a loaded page.
        compose.openFromSearch("Artists", "lea", "Léa Marin")
        compose.waitUntil(15_000) { shows("artist_track_301") }

        // Follow, leave for the library (where the artist now shows), come back: still followed.
        compose.onNodeWithText("S'abonner").performClick()
        // The button's label changes once the follow is accepted.
        compose.waitForText("S'abonné")
        compose.onNodeWithText("Library", useUnmergedTree = true).performClick()
        compose.scrollToText("Léa Marin")
        compose.onNodeWithText("Léa Marin").performClick()
        compose.waitForText("S'abonné")

        compose.onNodeWithTag("artist_play").performClick()
        val player = PlayerManagerHolder.get(host.app)
        // Artist play should queue tracks 301 to 305 in order under an ARTIST source with id 101,
        // starting on 301.
        compose.waitUntil(15_000) {
            val state = player.playerState.value
            state.playbackSource == PlaybackSource(SourceType.ARTIST, "Léa Marin", 101) &&
                state.queue.map { it.trackId } == listOf(301L, 302L, 303L, 304L, 305L) &&
                player.getRawPlayer()?.currentMediaItem?.mediaId == "301"
        }

        // Albums, playlists, the bio and the related artists; a related artist opens its page.
        compose.scrollToText("Sel et Lumière")
        compose.scrollToText("Hits du moment")
        compose.scrollToText("Léa Marin est une chanteuse", substring = true)
        compose.scrollToText("Nora Vega")
        compose.onNodeWithText("Nora Vega").performClick()
        // Nora Vega's own page is ready once her track 313 shows.
        compose.waitUntil(15_000) { shows("artist_track_313") }

        // An unknown id (no screen links to one): the route's screen on its own.
        compose.runOnUiThread {
            // setContent replaces the activity's whole UI with this screen alone, so no navigation
            // route is involved.
            compose.activity.setContent { TeezerPrimeTheme { ArtistScreen(rememberNavController(), 999_999L, host.user.id) } }
        }
        compose.waitForText("Failed to fetch artist details (POST)")
        compose.onNodeWithText("Réessayer").performClick()
        // A retry fails the same way, so the error text comes back.
        compose.waitForText("Failed to fetch artist details (POST)")

        // A video tap's playback (called here on the main thread, as the screen's scope runs it on
        // the phone): the artist's other videos are queued, each with its own stream.
        val data = runBlocking { MusicRepository().getArtistDetails(101, host.user.id).getOrThrow() }
        // A bare controller with only the two routes, starting on artist, so the navigation to
        // player can be checked afterwards.
        val nav = NavHostController(host.app).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph("artist") { composable("artist") {}; composable("player") {} }
        }
        runBlocking {
            playArtistVideo(ArtistViewModel(), data.videos!![0], data.videos!!, player, PlaybackSource(SourceType.ARTIST, "Léa Marin", 101),
                nav, 101, data, mutableStateOf(true))
        }
        // Only the file names of the preview URLs are compared, so the test server's address does
        // not matter.
        assertEquals(listOf("vid101.wav", "vid107.wav"), player.playerState.value.queue.map { it.previewUrl?.substringAfterLast('/') })
        assertEquals("player", nav.currentDestination?.route)
    }
}
