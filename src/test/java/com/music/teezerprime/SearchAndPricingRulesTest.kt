/*
 * Rule tests on two view models, run without UI: how SearchViewModel handles short queries and
 * history, and how PremiumViewModel falls back to the US price. The file's idleUntil runs the main
 * looper while real time passes for network calls.
 */
package com.music.teezerprime

import android.os.Looper
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.database.FirebaseDatabase
import com.music.teezerprime.data.model.PricingInfo
import com.music.teezerprime.ui.viewmodel.PremiumViewModel
import com.music.teezerprime.ui.viewmodel.SearchViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (its clock included) until the view model's state holds; network calls take real time. */
private fun idleUntil(condition: () -> Boolean) {
    // Bounded at 10 s of real time, because network answers arrive on real threads; each round
    // also moves the looper clock 50 ms.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met within 10 s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

@RunWith(AndroidJUnit4::class)
class SearchViewModelRulesTest {
    @get:Rule
    val host = TestHost()

    @Test
    fun shortQueryAfterASearchKeepsTheLastResultsAndDropsVideos() {
        val vm = SearchViewModel(host.app)
        vm.setQuery("che")
        idleUntil { !vm.results.value?.tracks.isNullOrEmpty() && vm.videoResults.value.isNotEmpty() }
        val found = vm.results.value!!.tracks!!.map { it.trackId }
        // With two letters the track results stay as they were, and only the video results are
        // cleared.
        vm.setQuery("ch")
        idleUntil { vm.videoResults.value.isEmpty() }
        assertEquals(found, vm.results.value?.tracks?.map { it.trackId })
        // Only the searched term is kept in history; the short query is not added.
        assertEquals(listOf("che"), vm.history.value)
    }

    @Test
    fun historyKeepsEachTermOnceNewestFirstAtMostTen() {
        val vm = SearchViewModel(host.app)
        (1..11).forEach { vm.addToHistory("q$it") }
        // Re-adding q5 moves it to the front instead of adding a copy, and the blank term is
        // ignored.
        vm.addToHistory("q5")
        vm.addToHistory(" ")
        assertEquals(listOf("q5", "q11", "q10", "q9", "q8", "q7", "q6", "q4", "q3", "q2"), vm.history.value)
    }
}

@RunWith(AndroidJUnit4::class)
class PremiumPricingRulesTest {
    @get:Rule
    val host = TestHost()

    @Test
    fun countryWithoutPriceGetsTheUsPriceAndNoUsPriceIsAnError() {
        val vm = PremiumViewModel()
        vm.detectAndLoadPricing(host.app, "DE")
        idleUntil { !vm.isLoading.value && vm.pricing.value != null }
        // There is no DE price, so the US entry is used, country name included.
        assertEquals(PricingInfo("United States", "USD", 4.99, false), vm.pricing.value)
        assertEquals("United States", vm.country.value)

        // TestHost writes the US price again before each test.
        FirebaseDatabase.getInstance(TestHost.PRICING_DB).getReference("price_abonnement").child("US").setValue(null)
        val none = PremiumViewModel()
        none.detectAndLoadPricing(host.app, "DE")
        idleUntil { none.error.value != null }
        assertEquals("Impossible de charger les tarifs", none.error.value)
        assertNull(none.pricing.value)
    }
}
