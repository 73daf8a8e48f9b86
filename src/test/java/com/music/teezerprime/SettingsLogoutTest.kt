/*
 * Checks over several launches of MainActivity that a chip chosen in Settings survives a restart
 * and that logging out drops the stored session. It also checks that signing in again in the same
 * activity drives a new player. TestHost signs in a new account before each test, and every start
 * opens and closes its own ActivityScenario. State therefore carries from one start to the next
 * only through the DataStore and the process-wide objects TestHost sets up.
 */
package com.music.teezerprime

import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
class SettingsLogoutTest {
    /**
     * A name makes before register an account and store its session, so the first activity already
     * starts signed in.
     */
    private val host = TestHost(signInAs = "settings")
    // No activity of its own: each start below is a new MainActivity with new view models.
    private val compose = createEmptyComposeRule() as AndroidComposeTestRule<*, *>

    /**
     * RuleChain runs the befores from the outside in, so the server, the cleared DataStore and the
     * stored session exist before the compose rule. Teardown runs in reverse, so the host releases
     * the player last.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(RealTimeSpeaker()).around(compose)

    /**
     * use closes the scenario when steps returns or throws, so the next start never finds the
     * previous activity still open.
     */
    private fun start(steps: () -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { steps() }

    private fun openSettings() {
        // Waiting for Wrapped makes sure the signed-in home screen is up before the clicks below
        // look for their nodes.
        compose.waitForText("Wrapped")
        compose.onNodeWithText("Library").performClick()
        compose.onNodeWithContentDescription("Paramètres").performClick()
        compose.waitForText("Paramètres")
    }

    /** Settings are read from the DataStore as a flow: the chip follows once the value is in. */
    private fun waitSelected(chip: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(chip) and isSelected()).fetchSemanticsNodes().isNotEmpty() }

    private fun logOut() {
        compose.onNodeWithText("Se déconnecter").performScrollTo().performClick()
        // The welcome text only shows that navigation happened. It does not show that the view
        // model has finished clearing, hence the wait on the log below.
        compose.waitForText("S'inscrire")
        // The logout runs on in the view model: the activity is closed once it has finished.
        compose.waitUntil(15_000) {
            // waitForIdle inside the condition lets queued main-looper work run between polls, and
            // ShadowLog holds every Log call Robolectric has captured for that tag.
            compose.waitForIdle()
            ShadowLog.getLogsForTag("AuthViewModel").any { it.msg.startsWith("Logout: All data cleared") }
        }
    }

    @Test
    fun settingsPersistAndLogoutClearsSession() {
        start {
            openSettings()
            compose.onNodeWithText("Haute").performScrollTo().performClick()
            // Keeps the first activity open until the selection has come back through the
            // DataStore flow, so the restart below has a stored value to read.
            waitSelected("Haute")
        }
        start {
            openSettings()
            // This is a new activity with new view models, so a selected Haute here was read back
            // from the DataStore. The Normal check shows that only one of the two chips holds the
            // selection.
            waitSelected("Haute")
            compose.onNodeWithText("Normal").assertIsNotSelected()
            logOut()
        }
        // Signed out for good: the next start shows welcome, not home.
        start {
            // Landing on welcome in a brand-new activity means the stored token itself is gone,
            // not just the screen state of the previous run.
            compose.waitForText("S'inscrire")
            compose.onNodeWithText("Wrapped").assertDoesNotExist()
        }
    }

    /** Logout releases the player: signing in again in the same activity plays through a new one. */
    @Test
    @Config(instrumentedPackages = [PLAYER_CLOCK])
    fun signingInAgainAfterLogoutPlays() = start {
        openSettings()
        logOut()
        compose.onNodeWithText("Se connecter").performClick()
        // host.user is the account registered in before, because this class passes a name to
        // TestHost. The !! fails the test if that account has no email.
        compose.onNodeWithTag("email").performTextInput(host.user.email!!)
        compose.onNodeWithTag("password").performTextInput(TestHost.PASSWORD)
        // Clicked a second time once the fields are filled. onNodeWithText needs exactly one
        // matching node at each click.
        compose.onNodeWithText("Se connecter").performClick()
        compose.playSearchResult("marées", "Phare de nuit")
        // sessionPlayer reads PlayerService's single session on every call, so it checks the
        // player the session holds now, after the logout released the old one.
        compose.waitOnClock { host.sessionPlayer.playWhenReady }
        compose.onNodeWithContentDescription("Pause").performClick()
        compose.waitOnClock { !host.sessionPlayer.playWhenReady }
    }
}
