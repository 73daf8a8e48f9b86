/*
 * UI test of an album page on the test server's catalogue. The album is opened from search, played
 * as a queue, added to favourites, downloaded, and then found under the library's downloads. The
 * checks read the player, the repository and Room directly, not only the screen. The screen size
 * is fixed so the layout is the same on every run.
 */
package com.music.teezerprime

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.SourceType
import com.music.teezerprime.ui.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Opens a search result: the Search tab, the filter chip, then the query (also used by ArtistTest). */
internal fun AndroidComposeTestRule<*, *>.openFromSearch(filter: String, query: String, result: String) {
    // Wrapped shows once the splash has passed and the signed-in home is up.
    waitForText("Wrapped")
    // The tab's label is merged into its navigation item, so it is found in the unmerged tree.
    onNodeWithText("Search", useUnmergedTree = true).performClick()
    onNodeWithText(filter).performClick()
    // The first node with a set-text action is taken as the search field.
    onNode(hasSetTextAction()).performTextInput(query)
    waitForText(result)
    onNodeWithText(result).performClick()
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AlbumTest {
    /**
     * signInAs gives the run a signed-in user, so MainActivity opens on the home screen rather
     * than the welcome screen.
     */
    private val host = TestHost(signInAs = "album")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun albumPlayFavouriteDownload() {
        compose.openFromSearch("Albums", "marées", "Marées")
        // Waits for the row of the last track, 303, so the whole list has loaded.
        compose.waitUntil(15_000) { compose.onAllNodesWithTag("album_track_303").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Phare de nuit").assertExists()
        compose.onNodeWithText("Sortie : 2021-03-12").assertExists()

        // Play should queue the album's tracks 301, 302 and 303 in order under an ALBUM source
        // with id 201, starting on 301.
        compose.onNodeWithTag("album_play").performClick()
        val player = PlayerManagerHolder.get(host.app)
        compose.waitUntil(15_000) {
            val state = player.playerState.value
            state.playbackSource == PlaybackSource(SourceType.ALBUM, "Marées", 201) &&
                state.queue.map { it.trackId } == listOf(301L, 302L, 303L) &&
                player.getRawPlayer()?.currentMediaItem?.mediaId == "301"
        }

        compose.onNodeWithTag("album_favorite").performClick()
        // The server's answer lands before the library is opened.
        val repository = MusicRepository()
        // Polls the server's library until album 201 is among the favourite albums.
        compose.waitUntil(15_000) {
            runBlocking { repository.getLibrary(host.user.id) }.getOrThrow().albums.any { it.albumId == 201L }
        }

        compose.onNodeWithTag("album_download").performClick()
        val dao = AppDatabase.getDatabase(host.app).offlineTrackDao()
        // waitForIdle inside the condition lets Compose and coroutines run between the Room reads.
        // Both the album row and the last track's row must exist.
        compose.waitUntil(15_000) { compose.waitForIdle(); runBlocking { dao.getAlbumById(201) != null && dao.getTrackById(303) != null } }
        // The first track's file on disk must have content, not just a database row.
        assertTrue(File(runBlocking { dao.getTrackById(301) }!!.localFilePath).length() > 0)

        compose.onNodeWithText("Library", useUnmergedTree = true).performClick()
        compose.scrollToText("Marées")
        // The downloads section should list the album's titles, including Marées.
        compose.onNodeWithText("Téléchargements").performClick()
        compose.waitForText("Titres")
        compose.waitForText("Marées")
    }
}
