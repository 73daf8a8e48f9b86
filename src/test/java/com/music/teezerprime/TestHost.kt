/*
 * Prepares, per test, everything MainActivity needs from outside the app and clears it afterwards.
 * Before each test it empties the DataStore and the Room tables and sets the system properties for
 * the server URL and device account. It also writes two pricing entries to the in-memory Firebase
 * database and binds a Robolectric-created PlayerService so that the app's bind reaches it. before
 * must run ahead of the activity, so tests chain this rule outside the compose rule. after
 * releases PlayerManagerHolder and then destroys the service. The local server is started once and
 * shared by every test in the process.
 */
package com.music.teezerprime

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.media3.common.Player
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.music.teezerprime.constants.Constants
import com.music.teezerprime.constants.ServerSettings
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.model.RegisterCredentials
import com.music.teezerprime.data.model.User
import com.music.teezerprime.data.repository.AuthRepository
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.player.PlayerService
import com.music.teezerprime.stubs.server.LocalServer
import com.music.teezerprime.utils.dataStore
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Does the host's part of a run, as the phone and the person running the app would: the local
 * server from stubs/ with the URL setting pointed at it, the pricing data, the device's Google
 * account, and PlayerService bound to the controller that PlayerManager builds. With a name, a new
 * account of that name is signed in before the app starts.
 */
class TestHost(private val signInAs: String? = null) : ExternalResource() {
    /**
     * Set only in before when signInAs is not null; reading it in a test that passed no name
     * throws UninitializedPropertyAccessException.
     */
    lateinit var user: User
    private lateinit var service: ServiceController<PlayerService>
    val server: LocalServer get() = shared
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** A new account on the local server, with its session stored the way AuthViewModel stores one. */
    fun signIn(name: String = "user"): User = runBlocking {
        // The process-wide counter makes each local part unique, so the name settings gives
        // settings1, then settings2, and so on. The server is shared by every test in the process.
        val email = "$name${count.incrementAndGet()}@example.com"
        // getOrThrow fails the test if registration fails, and dataUser!! fails it if the answer
        // carries no user data.
        val data = AuthRepository().register(RegisterCredentials(email, PASSWORD, name)).getOrThrow().dataUser!!
        // Written under the same keys the app stores a session under, so the app starts with this
        // token and user.
        app.dataStore.edit {
            it[stringPreferencesKey(Constants.AUTH_TOKEN_KEY)] = data.token
            it[stringPreferencesKey(Constants.AUTH_USER_KEY)] = Gson().toJson(data.user)
        }
        data.user
    }

    override fun before() {
        // The DataStore and the Room database are process-wide: each test starts from empty ones.
        runBlocking(Dispatchers.IO) {
            // Runs on Dispatchers.IO because Room refuses clearAllTables on the main thread.
            app.dataStore.edit { it.clear() }
            AppDatabase.getDatabase(app).clearAllTables()
        }
        // System properties are process-wide and are not reset in after. Each before sets them
        // again, and teezer.google.account is what GoogleSignInStandIn reads.
        System.setProperty(ServerSettings.SERVER_PROPERTY, shared.url)
        System.setProperty(GOOGLE_ACCOUNT_PROPERTY, GOOGLE_ACCOUNT)
        // Only these two children are rewritten each time. The in-memory tree for this URL lives
        // for the whole process, so anything else written there by earlier tests stays.
        val pricing = FirebaseDatabase.getInstance(PRICING_DB).getReference("price_abonnement")
        pricing.child("US").setValue(mapOf("currency" to "USD", "monthly" to 4.99, "is_offre" to false))
        pricing.child("FR").setValue(mapOf("currency" to "EUR", "monthly" to 3.99, "is_offre" to true))
        // Bound before signIn and before the activity starts, so the app's bindService for
        // PlayerService is answered with this binder.
        bindPlayerService()
        signInAs?.let { user = signIn(it) }
    }

    private fun bindPlayerService() {
        // create() runs the service's onCreate. onBind with SERVICE_INTERFACE then returns the
        // binder a MediaController connects through.
        service = Robolectric.buildService(PlayerService::class.java).create()
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        // From here on, Robolectric hands this binder to any bindService call for PlayerService.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), binder)
    }

    /** The player behind PlayerService's session. */
    val sessionPlayer: Player get() = service.get().sessions.single().player

    /** The player's side of an app restart: the player and its service are released, a new service is bound. */
    fun restartPlayer() {
        // Same order as after: the app's player holder lets go first, then the service is
        // destroyed and a new one is bound, so sessionPlayer later reads the new service's
        // session.
        PlayerManagerHolder.release()
        service.destroy()
        bindPlayerService()
    }

    override fun after() {
        PlayerManagerHolder.release()
        service.destroy()
    }

    companion object {
        const val PASSWORD = "secret123"
        const val GOOGLE_ACCOUNT_PROPERTY = "teezer.google.account"
        const val GOOGLE_ACCOUNT = "device.owner@example.com|Device Owner|g-device-1"
        const val PRICING_DB = "https://music-data.example"
        /**
         * Started at the first use of shared and never stopped: one server for all tests in the
         * JVM.
         */
        private val shared: LocalServer by lazy { LocalServer.start() }
        /**
         * Static, so the count keeps rising across tests and TestHost instances and no email
         * repeats.
         */
        private val count = AtomicInteger()
    }
}
