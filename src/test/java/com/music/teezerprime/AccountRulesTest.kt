/*
 * Robolectric tests of account rules against the test server run by TestHost. They check that
 * refused sign-ups and HTTP errors leave no session, and that a half-stored session is not
 * restored. They also check that the artist picker's save follows only new artists and stops at a
 * refusal, and that a late search answer does not replace a newer one. View-model coroutines run
 * on the main looper, so waitFor drives them by idling it. The server address is read from a
 * system property when a repository is built, which is why the tests set and reset it around
 * constructors.
 */
package com.music.teezerprime

import android.os.Looper
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.constants.Constants
import com.music.teezerprime.constants.ServerSettings
import com.music.teezerprime.data.model.GoogleAuthData
import com.music.teezerprime.data.model.LoginCredentials
import com.music.teezerprime.data.model.RegisterCredentials
import com.music.teezerprime.data.repository.AuthRepository
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.SelectArtistsViewModel
import com.music.teezerprime.utils.dataStore
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AccountRulesTest {
    private val host = TestHost()
    /**
     * Cast so the shared helpers, which extend AndroidComposeTestRule, can wait on activities that
     * the tests launch themselves.
     */
    private val compose = createEmptyComposeRule() as AndroidComposeTestRule<*, *>

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private val tokenKey = stringPreferencesKey(Constants.AUTH_TOKEN_KEY)
    private val userKey = stringPreferencesKey(Constants.AUTH_USER_KEY)
    /**
     * Reads the current preferences snapshot straight from the app's DataStore, blocking the test
     * thread.
     */
    private fun stored() = runBlocking { host.app.dataStore.data.first() }

    /** Runs the main looper (view-model coroutines) until [done], for at most 15 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "condition not met in 15 s" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets answers from the server's threads arrive between looper idles.
            Thread.sleep(10)
        }
    }

    /** The refusal's message; the view model then holds and stores no session and is not loading. */
    private fun AuthViewModel.refusal(call: AuthViewModel.() -> Flow<Result<String>>): String {
        // single() also fails the test unless the flow emits exactly one result.
        val result = runBlocking { call().toList().single() }
        assertEquals(null to null, user.value to token.value)
        assertFalse(isLoading.value)
        assertEquals(null to null, stored()[tokenKey] to stored()[userKey])
        // A success would make exceptionOrNull null, and the !! would then fail the test here.
        return result.exceptionOrNull()!!.message!!
    }

    @Test
    fun authRefusalsAndHttpErrorsLeaveNoSession() {
        // nanoTime makes both addresses new on each run, so the first register and Google login
        // below succeed.
        val email = "rules${System.nanoTime()}@example.com"
        val other = "google${System.nanoTime()}@example.com"
        runBlocking {
            // The taken email and the Google account bound to "g-first" are set up through the
            // repository directly, so the view model only ever sees the refusals.
            AuthRepository().register(RegisterCredentials(email, TestHost.PASSWORD, "Taken")).getOrThrow()
            AuthRepository().loginWithGoogle(GoogleAuthData(other, "G", "g-first")).getOrThrow()
        }
        val vm = AuthViewModel(host.app)
        // The server refuses with success 0 over HTTP 200: its message is the failure.
        assertEquals("Cet email est déjà utilisé",
            vm.refusal { register(RegisterCredentials(email, TestHost.PASSWORD, "Again")) })
        assertEquals("Ce compte est lié à un autre compte Google",
            vm.refusal { loginWithGoogle(GoogleAuthData(other, "G", "g-second")) })

        // A non-2xx answer (a server with nothing at that address) fails with its code.
        System.setProperty(ServerSettings.SERVER_PROPERTY, host.server.url + "/nowhere")
        // Built while the property points at /nowhere, so this repository keeps that base even
        // after the next line resets the property.
        val unreachable = AuthViewModel(host.app, AuthRepository())
        System.setProperty(ServerSettings.SERVER_PROPERTY, host.server.url)
        assertEquals("Server error: 404", unreachable.refusal { login(LoginCredentials(email, TestHost.PASSWORD)) })
    }

    @Test
    fun sessionIsRestoredOnlyWithTokenAndUser() {
        // signIn stores a full session; each loop pass then keeps only one half of it.
        host.signIn("restore")
        val user = stored()[userKey]
        for (lone in listOf(tokenKey, userKey)) {
            runBlocking {
                // The first pass keeps only a token, the second only the stored user JSON.
                host.app.dataStore.edit { it.remove(tokenKey); it.remove(userKey); it[lone] = if (lone == userKey) user!! else "token" }
            }
            ActivityScenario.launch(MainActivity::class.java).use {
                // The welcome screen shows and the signed-in home's Wrapped text does not, so the
                // lone key did not restore a session.
                compose.waitForText("S'inscrire")
                compose.onNodeWithText("Wrapped").assertDoesNotExist()
            }
        }
    }

    @Test
    fun savingTheArtistPickKeepsExistingFollowsAndStopsAtARefusedOne() {
        val user = host.signIn("picker")
        val repository = MusicRepository()
        // Artist 101 is followed before the picker exists, so loadExistingArtists must bring it
        // back as already selected.
        runBlocking { repository.followArtist(user.id, 101).getOrThrow() }
        // Reads the follows back from the server's library each time it is called, not from the
        // picker's state.
        fun followed() = runBlocking { repository.getLibrary(user.id).getOrThrow() }.artists.map { it.id }.toSet()

        // An artist already followed comes preselected; saving must not send it again
        // (add_artist.php toggles, so that would unfollow it).
        val picker = SelectArtistsViewModel(repository)
        picker.loadExistingArtists(user.id)
        waitFor { picker.selectedIds.value == setOf(101L) }
        picker.toggleSelection(102, "Les Falaises")
        var saved = false
        // The callback runs only when the whole save succeeds.
        picker.saveSelection(user.id) { saved = true }
        waitFor { saved }
        assertEquals(setOf(101L, 102L), followed())

        // A follow the server refuses (unknown artist) stops the save: no success, saving ends.
        val again = SelectArtistsViewModel(repository)
        again.loadExistingArtists(user.id)
        waitFor { again.selectedIds.value == setOf(101L, 102L) }
        again.toggleSelection(999, "Inconnu")
        var savedAgain = false
        again.saveSelection(user.id) { savedAgain = true }
        waitFor { !again.isSaving.value }
        assertFalse(savedAgain)
        // 101 and 102 are still followed, so the preselected ids were not sent again before the
        // refused 999 stopped the save.
        assertEquals(setOf(101L, 102L), followed())
    }

    @Test
    fun artistSearchShowsTheLastTermsResultsWhenAnEarlierAnswerComesLate() {
        // The artist catalogue, behind a proxy that holds the answer for "les" until it is let go.
        val letGo = CountDownLatch(1)
        // Port 0 takes a free port. The cached pool lets the held "les" request wait without
        // blocking the later "nora" one, which a single thread would.
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.executor = Executors.newCachedThreadPool()
        proxy.createContext("/") { ex ->
            if ("q=les&" in ex.requestURI.rawQuery.orEmpty()) letGo.await()
            val body = URL(host.server.url + ex.requestURI).readBytes()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        proxy.start()
        System.setProperty(ServerSettings.SERVER_PROPERTY, "http://127.0.0.1:${proxy.address.port}")
        // The picker's repository is built while the property points at the proxy, so all its
        // searches go through it.
        val picker = SelectArtistsViewModel(MusicRepository())
        System.setProperty(ServerSettings.SERVER_PROPERTY, host.server.url)
        fun names() = picker.searchResults.value.map { it.name }

        picker.onSearchTermChange("les")
        // The looper clock is advanced 350 ms after each term, so each term's search is sent
        // before the next term comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        picker.onSearchTermChange("nora")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))
        waitFor { names() == listOf("Nora Vega") }
        // The held "les" answer is released only after the "nora" results are already showing.
        letGo.countDown()
        val end = System.currentTimeMillis() + 1_000
        // Runs the looper for a second so that a late "les" result would have time to land before
        // the final check.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals(listOf("Nora Vega"), names())
        proxy.stop(0)
    }
}
