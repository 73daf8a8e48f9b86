/*
 * Takes a new account through the UI: registration, the artist picker that needs ten picks, the
 * daily-mix screen, and the library, which must list the ten artists as followed. The waits follow
 * the screens' order. Picks start only after the picker's view model has logged that it loaded.
 * The daily-mix screen's delay is passed by stepping the Compose clock by hand.
 */
package com.music.teezerprime

import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(AndroidJUnit4::class)
class RegisterOnboardingTest {
    private val host = TestHost()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    /** Scrolls the screen's one lazy list along [axis] (a vertical grid, a horizontal row) to [target]. */
    private fun scrollList(axis: SemanticsPropertyKey<ScrollAxisRange>, target: SemanticsMatcher) =
        compose.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(axis)).performScrollToNode(target)

    @Test
    fun registerPickTenArtistsAndDailyMixLandsHome() {
        compose.waitForText("S'inscrire")
        compose.onNodeWithText("S'inscrire").performClick()
        compose.waitForText("Inscription")
        // A nanoTime suffix makes the email new on every run.
        compose.onNodeWithTag("email").performTextInput("onboard${System.nanoTime()}@example.com")
        compose.onNodeWithTag("password").performTextInput(TestHost.PASSWORD)
        compose.onNodeWithTag("username").performTextInput("Nouvelle")
        compose.onNodeWithText("S'inscrire").performScrollTo().performClick()

        // select_artists loads the top artists and the (empty) library of the new account; the
        // library's answer replaces the selection, so the picks start once it is in.
        val card = SemanticsMatcher("artist card") { it.config.getOrNull(SemanticsProperties.TestTag)?.startsWith("artist_") == true }
        compose.waitUntil(15_000) {
            compose.onAllNodes(card).fetchSemanticsNodes().isNotEmpty() &&
                ShadowLog.getLogsForTag("SelectArtistsViewModel").any { it.msg.startsWith("Loaded ") }
        }
        val picks = listOf(101L, 102, 103, 104, 105, 106, 107, 108, 109, 110)
        picks.forEachIndexed { i, id ->
            if (i == 9) compose.onNodeWithText("Choisir au moins 10 artistes").assertIsNotEnabled()
            scrollList(SemanticsProperties.VerticalScrollAxisRange, hasTestTag("artist_$id"))
            compose.onNodeWithTag("artist_$id").performClick()
        }
        compose.onNodeWithText("Confirmer (10)").assertIsEnabled().performClick()

        // generating_daily_mix: the pictures of the picked artists (at most five), then home.
        compose.waitForText("Bon choix !")
        // Ten artists are picked, but only five pictures are shown.
        compose.onAllNodesWithTag("daily_mix_picture").assertCountEquals(5)
        // Auto-advance is off so the loop can step the clock one second per poll until home shows;
        // it is turned back on afterward.
        compose.mainClock.autoAdvance = false
        compose.waitUntil(15_000) {
            compose.mainClock.advanceTimeBy(1_000)
            compose.onAllNodesWithText("Wrapped").fetchSemanticsNodes().isNotEmpty()
        }
        compose.mainClock.autoAdvance = true

        // The library lists the ten artists as followed.
        compose.onNodeWithText("Library").performClick()
        compose.waitForText("Artistes")
        for (name in listOf("Léa Marin", "Les Falaises", "DJ Kamel", "Nora Vega", "Orchestre du Phare",
                "Sami Atlas", "Clara Duval", "Hugo Renard", "Les Tisserands", "Yanis Belkadi")) {
            // The artists row scrolls horizontally, so each name is scrolled into view before it
            // is checked.
            scrollList(SemanticsProperties.HorizontalScrollAxisRange, hasText(name))
            compose.onNodeWithText(name).assertExists()
        }
    }
}
