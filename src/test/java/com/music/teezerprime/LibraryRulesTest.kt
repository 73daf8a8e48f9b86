/*
 * Checks rules that lie below the UI directly on TeezerDownloadManager, LibraryViewModel and
 * EditPlaylistTracksViewModel, with TestHost as the only rule and no activity. Results are posted
 * to the main looper, so idleUntil polls the condition for up to 15 s, idling the looper between
 * 10 ms sleeps.
 */
package com.music.teezerprime

import android.os.Looper.getMainLooper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.ui.viewmodel.EditPlaylistTracksViewModel
import com.music.teezerprime.ui.viewmodel.LibraryViewModel
import com.music.teezerprime.utils.offline.TeezerDownloadManager
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The rules the library jobs rest on, where the jobs' own paths don't reach them. */
@RunWith(AndroidJUnit4::class)
class LibraryRulesTest {
    @get:Rule
    val host = TestHost(signInAs = "rules")

    /** The view models post their results to the main looper: run it until the condition holds. */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checked once more after the loop, so a timeout fails with a message instead of passing
        // silently.
        assertTrue("condition not met in 15 s", condition())
    }

    @Test
    fun failedDownloadLeavesNoRowAndNoFile() {
        // Track 999 is not in the catalogue, so the download fails.
        val result = runBlocking { TeezerDownloadManager(host.app).downloadTrack(Track(trackId = 999, trackTitle = "Inconnu")) }
        assertTrue(result.isFailure)
        assertNull(runBlocking { AppDatabase.getDatabase(host.app).offlineTrackDao().getTrackById(999) })
        // No partial file is left at the track's offline path.
        assertFalse(File(host.app.filesDir, "offline_audio/track_999.tp").exists())
    }

    @Test
    fun createPlaylistRefusedByTheServerReportsItsMessage() {
        var created: Long? = null
        var error: String? = null
        // A blank name gets past the view model (only the dialog checks it); the server refuses it.
        LibraryViewModel(host.app).createPlaylist(host.user.id, " ", { created = it }, { error = it })
        idleUntil { error != null }
        // The server's message is passed on unchanged.
        assertEquals("Nom de playlist requis", error)
        assertNull(created)
    }

    @Test
    fun sortRefusedByTheServerShowsItsErrorAndKeepsTheServersTracks() {
        // An editorial playlist: the server refuses both the removal and the new order.
        fun loaded() = EditPlaylistTracksViewModel().apply {
            loadPlaylist(401, host.user.id)
            idleUntil { uiState.value.tracks.isNotEmpty() }
        }
        val sort = loaded()
        val ids = sort.uiState.value.tracks.map { it.trackId }
        sort.removeTrack(ids[1])
        idleUntil { sort.uiState.value.error != null }
        assertEquals("Cette playlist ne peut pas être modifiée", sort.uiState.value.error)
        // The refused removal leaves the list identical to the server's, in the same order.
        assertEquals(ids, sort.uiState.value.tracks.map { it.trackId })

        val save = loaded()
        var saved = false
        save.saveChanges { saved = true }
        idleUntil { save.uiState.value.error != null }
        // saveChanges reports an error and never calls its completion callback.
        assertFalse(saved)
    }
}
