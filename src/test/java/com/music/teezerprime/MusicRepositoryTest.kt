/*
 * Checks that MusicRepository turns the local server's refusals into failed Results that carry the
 * expected message. It covers three kinds of refusal: an answer with a success flag of zero, an
 * HTTP error status, and a body the server refuses. Each test builds its own repository and, where
 * a user id is needed, first signs in through the TestHost rule.
 */
package com.music.teezerprime

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.repository.MusicRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** MusicRepository's failure branches against the local server. */
@RunWith(AndroidJUnit4::class)
class MusicRepositoryTest {
    @get:Rule
    val host = TestHost()

    /**
     * Unwraps the failure message of a Result; the !! makes a successful Result throw here, so an
     * answer that wrongly succeeds fails the test instead of comparing null.
     */
    private fun <T> Result<T>.failure(): String? = exceptionOrNull()!!.message

    @Test
    fun successZeroFailsWithTheServersMessage() = runBlocking {
        val repository = MusicRepository()
        assertEquals("Utilisateur introuvable", repository.getHomeData(999_999, "FR").failure())
        val user = host.signIn("rules")
        // A real, freshly created playlist is needed so the removal reaches the server's
        // membership check; nothing was added to it, so track 301 is refused with the server's own
        // message.
        val playlist = repository.createPlaylist(user.id, "Ma playlist").getOrThrow()
        assertEquals("Ce titre n'est pas dans la playlist", repository.removeTrackFromPlaylist(playlist, 301).failure())
    }

    @Test
    fun httpErrorsFail() = runBlocking {
        val repository = MusicRepository()
        val user = host.signIn("rules")
        // The 404 bodies carry a success flag or an album shape; neither may pass as an answer.
        assertEquals("Failed to fetch album tracks", repository.getAlbumTracks(999_999, user.id).failure())
        assertEquals("Failed to toggle album favorite", repository.toggleAlbumFavorite(user.id, 999_999).failure())
        assertEquals("Failed to follow artist", repository.followArtist(user.id, 999_999).failure())
    }

    @Test
    fun refusedBodiesFail() = runBlocking {
        val repository = MusicRepository()
        val user = host.signIn("rules")
        assertEquals("Titre introuvable", repository.getTrackPlaybackUrl(999_999).failure())
        assertEquals("Vidéo introuvable", repository.getVideoPlaybackUrl("nope").failure())
        assertEquals("Nom de playlist requis", repository.createPlaylist(user.id, "").failure())
    }
}
