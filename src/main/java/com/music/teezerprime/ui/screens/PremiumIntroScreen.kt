/*
 * Shows the premium offer and sends the user on to the payment route. PremiumViewModel supplies
 * four flows (pricing, country, loading, error) that this screen only reads. A single
 * LaunchedEffect starts detection and price loading once, when the screen enters composition. The
 * card shows a spinner while loading, otherwise the formatted price, plus the country when known.
 * The error text sits below the button, apart from the card.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.ui.viewmodel.PremiumViewModel

/**
 * The premium tab: the offer with the price for the detected country, and the way to the payment
 * screen (premium_payment).
 */
@Composable
fun PremiumIntroScreen(navController: NavController, innerPadding: PaddingValues) {
    // viewModel() keeps the same PremiumViewModel across recompositions of this entry, so pricing
    // is not reloaded on every redraw.
    val premiumViewModel: PremiumViewModel = viewModel()
    val context = LocalContext.current
    val pricing by premiumViewModel.pricing.collectAsState()
    val country by premiumViewModel.country.collectAsState()
    val isLoading by premiumViewModel.isLoading.collectAsState()
    val error by premiumViewModel.error.collectAsState()

    // No user here, so the country is detected on the device.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the screen enters composition, not on
        // recomposition.
        premiumViewModel.detectAndLoadPricing(context, null)
    }

    // Same wording as the payment screen; "—" until a price is loaded.
    val priceLine = pricing?.let {
        // String.format uses the device's default locale, so 4.99 may print as "4.99" or "4,99";
        // the result always has two decimals.
        val monthly = String.format("%.2f", it.monthly)
        // isOffre switches to the three-month wording: monthly 4.99 with currency EUR gives "4.99
        // EUR pour 3 mois", otherwise "4.99 EUR/mois".
        if (it.isOffre) "$monthly ${it.currency} pour 3 mois" else "$monthly ${it.currency}/mois"
    } ?: "—"

    // innerPadding is applied outside the scroll, so the scrolling area stays within the scaffold
    // insets; the 20 dp after verticalScroll pads the content and scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
    ) {
        Text("Prime Hifi Premium", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text("Écoutez sans publicité", color = AppColors.TextSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(20.dp))

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = AppColors.surface)
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text("1 compte Prime Hifi", color = AppColors.TextSecondary, fontSize = 12.sp)
                Spacer(Modifier.height(8.dp))
                // While loading, the spinner replaces the price; if loading ends with no pricing,
                // the line shows "—".
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AppColors.primary)
                } else {
                    Text(
                        priceLine,
                        modifier = Modifier.testTag("premium_price"),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // An empty country string hides both the line and its spacer.
                if (country.isNotEmpty()) {
                    Spacer(Modifier.height(4.dp))
                    Text(country, color = AppColors.TextSecondary, fontSize = 12.sp)
                }
            }
        }

        Spacer(Modifier.height(24.dp))

        // Navigation does not wait for pricing; the button works while loading or after an error.
        Button(
            onClick = { navController.navigate("premium_payment") },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary)
        ) {
            Text("Passer à Premium", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }

        // Drawn whenever error is non-null, whatever isLoading and pricing hold.
        error?.let {
            Spacer(Modifier.height(8.dp))
            Text(it, color = AppColors.Error, fontSize = 12.sp)
        }
    }
}
