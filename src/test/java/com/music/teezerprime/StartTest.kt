/*
 * Two launch checks under Robolectric. With an empty DataStore, MainActivity opens on the welcome
 * screen. With a session that TestHost stored before launch, it goes straight to home. In both
 * classes TestHost sits outside the compose rule, so the DataStore is cleared, and for the second
 * class filled, before the activity is created.
 */
package com.music.teezerprime

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartTest {
    private val host = TestHost()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun firstStartShowsWelcome() {
        compose.waitForText("Se connecter")
        compose.onNodeWithText("S'inscrire").assertExists()
    }
}

@RunWith(AndroidJUnit4::class)
class StartSignedInTest {
    private val host = TestHost(signInAs = "stored")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun storedSessionGoesStraightHome() {
        compose.waitForText("Wrapped")
        // Checked once Wrapped is on screen, so the welcome screen is not shown next to home at
        // that point.
        compose.onNodeWithText("Se connecter").assertDoesNotExist()
    }
}
