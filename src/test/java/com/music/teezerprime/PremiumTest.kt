/*
 * Two UI tests on premium status. The first checks the price shown for the device's country and a
 * purchase that the billing side answers as unpaid. The second sets a user's premium flag on the
 * server before the activity starts, then checks that the ads and the Premium tab go away. Both
 * place TestHost outside the activity rule, and beforeStart adds a step between the two.
 */
package com.music.teezerprime

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.music.teezerprime.ui.MainActivity
import com.music.teezerprime.utils.SettingsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Runs between the host's set-up and the activity's start. */
private fun beforeStart(block: () -> Unit) = object : ExternalResource() {
    // ExternalResource's before runs as the chain enters this rule: after the outer rules' set-up
    // and ahead of the inner ones.
    override fun before() = block()
}

/** The country comes from the device (no location permission, no SIM): here the French locale. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "fr-rFR")
class PremiumPriceAndUnpaidPurchaseTest {
    private val host = TestHost(signInAs = "buyer")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun premiumPriceByCountryAndUnpaidPurchase() {
        compose.waitForText("Wrapped")
        compose.onNode(hasText("Premium") and hasClickAction()).performClick()
        compose.waitForText("France")
        // French formatting: a decimal comma, with the currency after the amount.
        compose.onNodeWithTag("premium_price").assertTextEquals("3,99 EUR pour 3 mois")
        compose.onNodeWithText("Passer à Premium").performClick()
        compose.waitForText("Paiement")
        // The payment screen shows its own copy of the price, which may arrive after its title, so
        // the test waits up to 10 s.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("3,99 EUR pour 3 mois").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Continuer avec Google Play").assertIsEnabled().performClick()
        // The billing stand-in answers unpaid: an error, and the user is not premium.
        compose.waitForText("Erreur")
        compose.onNodeWithText("Paiement indisponible", substring = true).assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Paiement").assertExists()
        // Reads the stored setting directly: the flag must stay false after the refused payment.
        assertFalse(runBlocking { SettingsManager(host.app).isPremium.first() })
    }
}

@RunWith(AndroidJUnit4::class)
class PremiumStatusHidesAdsTest {
    private val host = TestHost(signInAs = "premium")
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(host)
        .around(beforeStart { host.server.setPremium(host.user.id, true, "2031-01-01") })
        .around(compose)

    @Test
    fun premiumStatusHidesAds() {
        compose.waitForText("Nouveautés recommandées")
        // The status arrives from the server after the start; then the ad and the premium tab go.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Ad").fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasText("Premium") and hasClickAction()).assertDoesNotExist()
    }
}
