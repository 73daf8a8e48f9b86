/*
 * Covers email login and Google sign-in against MainActivity, both starting from the "Se
 * connecter" button on the first screen, with a TestHost built without signInAs. The landing on
 * home is recognised by the "Wrapped" text.
 */
package com.music.teezerprime

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.data.model.RegisterCredentials
import com.music.teezerprime.data.repository.AuthRepository
import com.music.teezerprime.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
class LoginTest {
    private val host = TestHost()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private fun openLogin() {
        compose.waitForText("Se connecter")
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Connexion")
    }

    @Test
    fun loginRefusesEmptyFieldAndWrongPasswordThenLandsHome() {
        // nanoTime gives each run a new address, so registering never meets an existing account.
        val email = "login${System.nanoTime()}@example.com"
        runBlocking { AuthRepository().register(RegisterCredentials(email, TestHost.PASSWORD, "Lou")).getOrThrow() }
        openLogin()

        // An empty password is refused on the screen: no login call is made.
        compose.onNodeWithTag("email").performTextInput(email)
        // On the login screen this text names the submit button.
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Veuillez remplir tous les champs")
        // ShadowLog keeps the app's log lines; the absence of a "Starting login" entry from
        // AuthViewModel shows that no login call was made.
        assertTrue(ShadowLog.getLogsForTag("AuthViewModel").none { it.msg.startsWith("Starting login") })

        // A wrong password shows the server's refusal and stays on the screen.
        compose.onNodeWithTag("password").performTextInput("wrong-password")
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Mot de passe incorrect")
        // The login title is still shown, so the refusal kept the user on the screen.
        compose.onNodeWithText("Connexion").assertExists()

        // Replacement, not input: performTextInput would append to the wrong password.
        compose.onNodeWithTag("password").performTextReplacement(TestHost.PASSWORD)
        compose.onNodeWithText("Se connecter").performClick()
        compose.waitForText("Wrapped")
    }

    @Test
    fun googleLoginThroughStandIn() {
        openLogin()
        // No Google account on the device: the screen says so.
        System.clearProperty(TestHost.GOOGLE_ACCOUNT_PROPERTY)
        compose.onNodeWithText("Continuer avec Google").performClick()
        compose.waitForText("Aucun compte Google disponible")

        // The device's account (TestHost's) signs in and lands on home.
        System.setProperty(TestHost.GOOGLE_ACCOUNT_PROPERTY, TestHost.GOOGLE_ACCOUNT)
        compose.onNodeWithText("Continuer avec Google").performClick()
        compose.waitForText("Wrapped")
    }
}
