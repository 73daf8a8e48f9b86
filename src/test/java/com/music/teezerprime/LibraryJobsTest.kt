/*
 * Exercises the library, playlist editing, adding a track to a chosen playlist and offline
 * downloads through MainActivity. Data is seeded with MusicRepository calls, and results are
 * checked both on screen and against the server or the local Room database. The helpers build on
 * each other: newPlaylist and serverTracks call the repository synchronously; openLibrary and
 * openPlaylist navigate; reveal scrolls a node to the top of the list and click builds on it.
 * waitFor counts matching nodes, while waitUntil keeps Compose idling for conditions that no node
 * shows.
 */
package com.music.teezerprime

import android.os.Looper.getMainLooper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.MainActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The library, playlist and downloads jobs, each through the app against the local server. */
@RunWith(AndroidJUnit4::class)
class LibraryJobsTest {
    private val host = TestHost(signInAs = "lib")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /**
     * Lazy, so the repository is built on first use inside a test rather than when the class is
     * constructed before the rules run.
     */
    private val repo by lazy { MusicRepository() }
    /**
     * A getter, so the id is read while a test runs, after the host rule has been set up.
     */
    private val uid get() = host.user.id

    private fun newPlaylist(name: String, vararg trackIds: Long): Long = runBlocking {
        // Tracks are added one by one in the order given, so they take that order on the server;
        // getOrThrow fails the test on any error.
        repo.createPlaylist(uid, name).getOrThrow().also { id -> trackIds.forEach { repo.addTrackToPlaylist(id, it).getOrThrow() } }
    }

    private fun serverTracks(playlistId: Long) =
        runBlocking { repo.getPlaylistTracksFromTracksPhp(playlistId, uid).getOrThrow().map { it.trackId } }

    private fun waitFor(matcher: SemanticsMatcher, count: Int = 1) =
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().size == count }

    /** Waits for app state that no node shows: the main looper must still run meanwhile. */
    private fun waitUntil(condition: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); condition() }

    private fun openLibrary() {
        compose.waitForText("Library")
        compose.onNodeWithText("Library").performClick()
    }

    private fun openPlaylist(name: String) {
        openLibrary()
        compose.waitForText(name)
        click(hasText(name))
        // The header text with the track count shows that the playlist page has loaded.
        compose.waitForText(" Tracks • ", substring = true)
    }

    /**
     * Scrolls the screen's (outermost) lazy list until the node is composed, then brings it to the
     * list's top so that the bottom bar does not cover it. Fails if the node never shows. Only the
     * list's nodes count: the mini player may show the same titles.
     */
    private fun reveal(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // onFirst takes the first scrollable node in tree order, which is treated as the screen's
        // outermost list.
        val list = compose.onAllNodes(hasScrollToIndexAction()).onFirst()
        list.performScrollToNode(matcher)
        // The ancestor condition keeps only the copy inside the list.
        val node = compose.onNode(matcher and hasAnyAncestor(hasScrollToIndexAction()))
        // Bounds are in Dp, so the distance is converted to pixels for ScrollBy; a node at 600 dp
        // under a list top at 80 dp scrolls by 520 dp.
        val dy = node.getBoundsInRoot().top - list.getBoundsInRoot().top
        list.performSemanticsAction(SemanticsActions.ScrollBy) { by -> with(compose.density) { by(0f, dy.toPx()) } }
        return node
    }

    private fun click(matcher: SemanticsMatcher) {
        reveal(matcher).performClick()
    }

    /**
     * The top edge of the tagged node, used to compare on-screen order; smaller is higher.
     */
    private fun top(tag: String) = compose.onNodeWithTag(tag).getBoundsInRoot().top

    @Test
    fun libraryAndPlaylistCreation() {
        runBlocking {
            repo.followArtist(uid, 104).getOrThrow()
            repo.toggleAlbumFavorite(uid, 203).getOrThrow()
            repo.toggleTrackFavorite(uid, 301).getOrThrow()
            repo.toggleTrackFavorite(uid, 309).getOrThrow()
            // Seeds one followed artist, one favourite album, two favourite tracks and one saved
            // playlist, so that every library section has something to show.
            repo.togglePlaylistLibrary(402, uid).getOrThrow()
        }
        newPlaylist("Ma route")
        openLibrary()
        compose.waitForText("Ma route")
        // "2 titres" counts the two favourite tracks and is matched only inside the liked card.
        compose.onNode(hasText("2 titres") and hasAnyAncestor(hasTestTag("library_liked"))).assertExists()
        listOf("Playlists", "Ma route", "Soirée électro", "Albums", "Vent d'Ouest", "Artistes", "Nora Vega").forEach {
            reveal(hasText(it))
        }

        click(hasText("Créer une playlist"))
        compose.onNodeWithText("Créer").performClick()
        // An empty name is refused in the dialog before any server call.
        compose.waitForText("Le nom de la playlist est obligatoire")
        compose.onNodeWithTag("create_playlist_name").performTextInput("Road trip")
        compose.onNodeWithText("Créer").performClick()
        // The new playlist opens, empty and with its owner's buttons.
        compose.waitForText("0 Tracks", substring = true)
        compose.onNodeWithText("Road trip").assertExists()
        // The sort button only appears for the playlist's owner.
        compose.onNodeWithText("Trier").assertExists()
    }

    @Test
    fun playlistEdit() {
        val id = newPlaylist("Atelier", 312)
        openPlaylist("Atelier")
        click(hasText("Ajouter"))
        waitFor(hasTestTag("add_to_playlist_search"))
        compose.onNodeWithTag("add_to_playlist_search").performTextInput("marées")
        // Track 302's add button shows that the search results for the query have arrived.
        waitFor(hasTestTag("add_track_302"))
        for (track in listOf(301L, 302L)) {
            compose.onNodeWithTag("add_track_$track").performClick()
            // Each add turns its button's description into "Ajouté" once it is done.
            waitFor(hasTestTag("add_track_$track") and hasContentDescription("Ajouté"))
        }
        compose.onAllNodesWithContentDescription("Retour")[0].performClick()
        // The playlist now holds 312, 301 and 302, in that order.
        compose.waitForText("3 Tracks", substring = true)

        // Sort screen: 302 up one place, 312 removed (on the server at once), then save.
        click(hasText("Trier"))
        waitFor(hasTestTag("move_up_302"))
        compose.onNodeWithTag("move_up_302").performClick()
        compose.onNodeWithTag("remove_312").performClick()
        // Removal reaches the server at once while the new order waits for saving: 312, 301, 302
        // minus 312 leaves 301, 302.
        waitUntil { serverTracks(id) == listOf(301L, 302L) }
        compose.onNodeWithText("Enregistrer").performClick()
        compose.waitForText("2 Tracks", substring = true)
        reveal(hasTestTag("track_options_302"))
        // After saving, the move up gives 302 above 301.
        assertTrue(top("track_options_302") < top("track_options_301"))

        // Rename, describe and give it the mosaic cover.
        click(hasText("Modifier"))
        compose.onNodeWithTag("edit_playlist_name").performTextReplacement("Atelier du soir")
        compose.onNodeWithTag("edit_playlist_desc").performTextReplacement("Pour rouler")
        compose.onNodeWithText("Mosaïque des titres").performClick()
        compose.waitForIdle()
        // Saving only goes ahead once the button has become enabled after the cover choice.
        waitFor(hasText("Enregistrer") and isEnabled())
        compose.onNodeWithText("Enregistrer").performClick()
        // The edit dialog's title is gone, so the dialog has closed.
        waitFor(hasText("Modifier la playlist"), count = 0)
        compose.waitForText("Pour rouler")
        reveal(hasText("Atelier du soir"))
        val saved = runBlocking { repo.getPlaylistDetails(id).getOrThrow().playlist!! }
        assertEquals("Atelier du soir", saved.playlistName)
        // The cover must be a server upload path; the actual cover is the failure message.
        assertTrue(saved.playlistCover.orEmpty(), saved.playlistCover.orEmpty().contains("/media/upload/"))
        assertEquals(listOf(302L, 301L), serverTracks(id))
    }

    @Test
    fun addTrackToChosenPlaylist() {
        val mine = newPlaylist("Mes découvertes")
        // Saving playlist 404 to the library is what lets openPlaylist reach it.
        runBlocking { repo.togglePlaylistLibrary(404, uid).getOrThrow() }
        openPlaylist("Rock et cordes")
        click(hasTestTag("track_options_307"))
        compose.waitForText("Ajouter à une playlist")
        compose.onNodeWithText("Ajouter à une playlist").performClick()
        compose.waitForText("Mes découvertes")
        compose.onNodeWithText("Mes découvertes").performClick()
        // Back on the playlist it came from, once the server has the track.
        waitFor(hasText("Ajouter à une playlist"), count = 0)
        compose.onNodeWithTag("track_options_307").assertExists()
        // The server's copy of the chosen playlist holds exactly track 307.
        assertEquals(listOf(307L), serverTracks(mine))
    }

    @Test
    fun downloads() {
        newPlaylist("Pour le train", 302, 307)
        openPlaylist("Pour le train")
        click(hasTestTag("playlist_download"))
        val dao = AppDatabase.getDatabase(host.app).offlineTrackDao()
        // Track 307 is the last in the playlist; once its row exists, the earlier track's row is
        // read.
        waitUntil { runBlocking { dao.getTrackById(307) } != null }
        val file = File(runBlocking { dao.getTrackById(302) }!!.localFilePath)
        // The downloaded audio file is not empty.
        assertTrue(file.length() > 0)

        click(hasContentDescription("Back"))
        compose.waitForText("Téléchargements")
        compose.onNodeWithText("Téléchargements").performClick()
        compose.waitForText("Galets")
        listOf("Albums", "Marées", "Vent d'Ouest", "Titres", "Galets", "Phare de nuit").forEach { reveal(hasText(it)) }

        // The top row: on this small screen a mini player would cover the lower ones.
        click(hasClickAction() and hasAnyDescendant(hasTestTag("download_delete_307")))
        // Only the main looper runs here, not the clock, so playback stays on the tapped track.
        val player = PlayerManagerHolder.get(host.app).playerState
        // Up to 500 rounds of 10 ms, about 5 s: the loop idles the main looper only until 307 is
        // current and then spins without work.
        repeat(500) { if (player.value.currentTrack?.trackId != 307L) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) } }
        assertEquals(307L, player.value.currentTrack?.trackId)
        // The tapped track comes first, then the other downloaded track.
        assertEquals(listOf(307L, 302L), player.value.queue.map { it.trackId })

        // The file path is read before deletion, since it comes from the row that deletion
        // removes.
        val galets = File(runBlocking { dao.getTrackById(307) }!!.localFilePath)
        click(hasTestTag("download_delete_307"))
        waitFor(hasTestTag("download_delete_307"), count = 0)
        assertNull(runBlocking { dao.getTrackById(307) })
        assertFalse(galets.exists())
        // Deleting 307 removes its row and its file but leaves 302's file.
        assertTrue(file.exists())
    }
}
