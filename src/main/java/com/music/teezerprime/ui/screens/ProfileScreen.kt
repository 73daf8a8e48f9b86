/*
 * Builds the premium subscription checkout screen. It reads the signed-in user from AuthViewModel,
 * and pricing, country, loading, error, billing-connection and purchase state from a
 * PremiumViewModel. From these it renders an offer summary, a payment method card and a button
 * that starts the purchase. When the user value changes, billing is initialised, with the user id
 * when there is one, and pricing is loaded for the user's country. Purchase results come back
 * through purchaseState: success clears the back stack and opens the splash route, and an error
 * opens a dialog. TimelineItem, PaymentMethodButton and PaymentBadge are small stateless pieces
 * this layout uses.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.music.teezerprime.billing.PurchaseState
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.PremiumViewModel
import java.text.SimpleDateFormat
import androidx.compose.ui.platform.LocalContext

// ═══════════════════════════════════════════════════════
// ÉCRAN PROFIL — Paiement & Abonnement
// ═══════════════════════════════════════════════════════
@Composable
fun ProfileScreen(
    navController: NavController,
    padding: PaddingValues,
    authViewModel: AuthViewModel
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same PremiumViewModel and its flows instead of creating a new one.
    val premiumViewModel: PremiumViewModel = viewModel()
    val context = LocalContext.current
    val user by authViewModel.user.collectAsState()

    val pricing by premiumViewModel.pricing.collectAsState()
    val country by premiumViewModel.country.collectAsState()
    val isLoading by premiumViewModel.isLoading.collectAsState()
    val error by premiumViewModel.error.collectAsState()
    val purchaseState by premiumViewModel.purchaseState.collectAsState()

    // billingReady controls four things: the connection hint above the button, whether the button
    // is enabled, its colour, and whether it shows its label or a spinner.
    val billingReady by premiumViewModel.billingReady.collectAsState()

    // Two sources share this dialog state: a PurchaseState.Error, and a click made while the
    // context is not an Activity. Each writes errorMessage before setting the flag, so the dialog
    // never opens with stale text.
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf("") }

    // Initialisation
    LaunchedEffect(user) {
        // Keyed on user, this effect is cancelled and runs again each time the user value changes.
        // A flow that emits null before the loaded user therefore initialises billing and loads
        // pricing twice, first without and then with the id.
        Log.d("ProfileScreen", "👤 User loaded: ${user?.email}, ID: ${user?.id}")

        // The delegated `user` property cannot be smart-cast, so it is copied into a local val
        // before the null check.
        val currentUser = user
        if (currentUser != null) {
            premiumViewModel.initBilling(context, currentUser.id)
        } else {
            Log.w("ProfileScreen", "⚠️ User ID not available, initializing billing without server verification")
            premiumViewModel.initBilling(context)
        }

        // This runs after initBilling in the same coroutine, with the user's country, or null when
        // no user is loaded yet.
        premiumViewModel.detectAndLoadPricing(context, user?.country)
    }

    // ── Écouter les changements d'état de connexion au Billing ──
    LaunchedEffect(billingReady) {
        // This only logs. It still runs once at first composition and again on every change of
        // billingReady.
        Log.d("ProfileScreen", "🔌 Billing ready state: $billingReady")
    }

    // ── Écouter le succès et les échecs d'achat ──
    LaunchedEffect(purchaseState) {
        Log.d("ProfileScreen", "💳 Purchase state changed: $purchaseState")

        when (purchaseState) {
            is PurchaseState.Success -> {
                Log.d("ProfileScreen", "✅ Purchase successful, restarting app to refresh state...")
                // popUpTo(0) vide toute la pile de navigation avant de relancer le Splash
                navController.navigate("splash") {
                    popUpTo(0) { inclusive = true }
                }
            }
            is PurchaseState.Error -> {
                // The explicit cast is needed because purchaseState is a delegated property, so
                // the `is` check above does not smart-cast it.
                errorMessage = (purchaseState as PurchaseState.Error).message
                showErrorDialog = true
            }
            else -> Unit
        }
    }

    // ── Dialogue d'erreur ──
    if (showErrorDialog) {
        AlertDialog(
            onDismissRequest = { showErrorDialog = false },
            confirmButton = { TextButton(onClick = { showErrorDialog = false }) { Text("OK") } },
            title = { Text("Erreur") },
            text = { Text(errorMessage) }
        )
    }

    // Computed once when the composable enters composition: the current date plus three calendar
    // months, formatted as day number, full French month name and four-digit year. It adds three
    // months whether or not the pricing is an offer, and it does not update if the screen stays
    // open past midnight.
    val startDate = remember {
        val calendar = java.util.Calendar.getInstance()
        calendar.add(java.util.Calendar.MONTH, 3)
        SimpleDateFormat("d MMMM yyyy", java.util.Locale.FRENCH).format(calendar.time)
    }

    // The outer column stacks the header, the weighted scrolling content, the billing hint, the
    // action button, the footer row and the inline error. Only the middle part scrolls, so the
    // button stays at the bottom.
    Column(modifier = Modifier.fillMaxSize().background(AppColors.background).padding(padding)) {

        // ── Barre d'en-tête ──
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Paiement", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            TextButton(onClick = { navController.popBackStack() }) {
                Text("Annuler", color = AppColors.primary, fontSize = 14.sp)
            }
        }

        // ── Contenu ──
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            // The weight(1f) on this column gives it all the height the fixed rows leave over.
            // Without the weight, verticalScroll would let it grow and push the button off screen.
            Spacer(Modifier.height(8.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = AppColors.surface)
            ) {
                Column(modifier = Modifier.padding(14.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(CircleShape)
                                .background(AppColors.primary.copy(alpha = 0.12f)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.CreditCard,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = AppColors.primary
                            )
                        }

                        Spacer(Modifier.width(10.dp))

                        Column(modifier = Modifier.weight(1f)) {
                            Text("Prime Hifi Premium", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text("1 compte Prime Hifi", color = AppColors.TextSecondary, fontSize = 12.sp)
                        }

                        // String.format with no locale uses the device default. For example,
                        // monthly = 4.99 gives "4.99" under an English locale and "4,99" under a
                        // French one. When pricing is null, the text is a dash.
                        val monthlyText = pricing?.let { String.format("%.2f", it.monthly) } ?: "—"
                        // In the offer branch pricing is non-null, because isOffre == true
                        // cannot hold on null. So currency is printed without a fallback. The
                        // other branch falls back to an empty currency.
                        val priceLine = if (pricing?.isOffre == true) "$monthlyText ${pricing?.currency} pour 3 mois"
                        else "$monthlyText ${pricing?.currency ?: ""}/mois"
                        // Worked cases: monthly 4.99, currency "EUR", isOffre false gives "4.99
                        // EUR/mois". The same values with isOffre true give "4.99 EUR pour 3
                        // mois". A null pricing gives "— /mois".
                        Text(priceLine, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }

                    Spacer(Modifier.height(12.dp))

                    // This repeats the header formatting in a different word order: "3 mois pour
                    // 4.99 EUR" for an offer, and otherwise the same per-month text as the header.
                    TimelineItem(
                        "Aujourd'hui",
                        if (pricing?.isOffre == true) "3 mois pour ${pricing?.let { String.format("%.2f", it.monthly) } ?: "—"} ${pricing?.currency}"
                        else "${pricing?.let { String.format("%.2f", it.monthly) } ?: "—"} ${pricing?.currency ?: ""}/mois",
                        true
                    )
                    // This is a thin vertical connector between the two timeline dots. The 4dp
                    // start padding places the 1dp line near the centre of the 10dp dot drawn by
                    // TimelineItem.
                    Box(
                        modifier = Modifier
                            .padding(start = 4.dp)
                            .width(1.dp)
                            .height(18.dp)
                            .background(Color.White.copy(alpha = 0.15f))
                    )
                    // The second step always shows the monthly rate from startDate onward,
                    // whichever branch the first step took.
                    TimelineItem(
                        "À partir du $startDate",
                        "${pricing?.let { String.format("%.2f", it.monthly) } ?: "—"} ${pricing?.currency ?: ""}/mois",
                        false
                    )

                    Spacer(Modifier.height(12.dp))
                    Text(
                        "Nous vous enverrons un rappel 7 jours avant le prélèvement.",
                        color = AppColors.TextSecondary, fontSize = 12.sp, lineHeight = 18.sp
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "Annulation possible à tout moment. Offre soumise à conditions.",
                        color = AppColors.TextSecondary, fontSize = 12.sp, lineHeight = 18.sp
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = AppColors.surface)
            ) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("Moyen de paiement", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // Google Play is the only method shown. It is always drawn as selected, and
                    // clicking it does nothing.
                    PaymentMethodButton("Google Play", isSelected = true, onClick = {}, modifier = Modifier.fillMaxWidth())
                }
            }

            Spacer(Modifier.height(16.dp))

        }

        // ── Indicateur de connexion au Billing ──
        if (!billingReady) {
            // This hint appears only while billing is not ready. It sits outside the scrolling
            // area, right above the button it explains.
            Text(
                text = "⏳ Connexion à Google Play...",
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = Color(0xFFFFAA00),
                fontSize = 12.sp
            )
        }

        // ── Bouton Action ──
        Button(
            onClick = {
                Log.d("ProfileScreen", "🔘 Button clicked!")
                Log.d("ProfileScreen", "  Billing ready: $billingReady")
                Log.d("ProfileScreen", "  Context type: ${context::class.simpleName}")

                val activity = context as? Activity
                if (activity != null) {
                    // The purchase flow needs an Activity. The result does not come back here; it
                    // arrives through purchaseState and is handled by the effect above.
                    Log.d("ProfileScreen", "✅ Activity found, launching subscription")
                    premiumViewModel.startSubscription(activity)
                } else {
                    // A safe cast is used, so a context that is only a ContextWrapper around an
                    // Activity lands here and shows the dialog instead of throwing.
                    Log.e("ProfileScreen", "❌ Context is not an Activity!")
                    errorMessage = "Erreur: Context invalide"
                    showErrorDialog = true
                }
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(48.dp),
            enabled = !isLoading && pricing != null && billingReady,
            shape = RoundedCornerShape(999.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (billingReady) AppColors.primary else Color.Gray
            )
        ) {
            // The enabled flag also requires pricing != null, but the content does not check it.
            // With billing ready, nothing loading and no pricing yet, the button shows its normal
            // label while staying disabled.
            if (!isLoading && billingReady) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Continuer avec Google Play", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    Icon(Icons.Default.ArrowForward, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                }
            } else {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White)
                    // Connection takes priority: while billing is not ready the spinner reads
                    // "Connexion...", even if loading is also true. Only a loading state with
                    // billing ready shows "Chargement...".
                    Text(if (!billingReady) "Connexion..." else "Chargement...", color = Color.White, fontSize = 14.sp)
                }
            }
        }
        Spacer(Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The country string from the view model is shown exactly as given, on the left side
            // of the footer.
            Text(country, color = AppColors.TextSecondary, fontSize = 12.sp)
            TextButton(onClick = {}) {
                // The badge is wrapped in a TextButton whose click does nothing, so it takes the
                // button's padding and ripple.
                PaymentBadge("Paiement sécurisé")
            }
        }

        // ── Message d'erreur ──
        error?.let {
            // View model errors appear here as inline red text under the footer, apart from the
            // purchase-error dialog, which only handles PurchaseState.Error.
            Text(
                it,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = Color(0xFFFF6B6B),
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Draws one timeline step: a 10dp dot in the primary colour, followed by a bold title above a
 * secondary-coloured value. isHighlight does not change how the row is drawn.
 */
@Composable
fun TimelineItem(title: String, value: String, isHighlight: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(AppColors.primary)
        )
        Spacer(Modifier.width(10.dp))
        Column {
            Text(title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(value, color = AppColors.TextSecondary, fontSize = 12.sp)
        }
    }
}

/**
 * Draws a payment option. When selected, it gets a faint primary fill, a 1dp primary border and
 * primary text. Otherwise the fill is transparent, the border is faint white and the text is
 * secondary. The caller's modifier comes first, with the 48dp height added after it.
 */
@Composable
fun PaymentMethodButton(label: String, isSelected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Button(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        shape = RoundedCornerShape(10.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isSelected) AppColors.primary.copy(alpha = 0.1f) else Color.Transparent
        ),
        border = if (isSelected)
            ButtonDefaults.outlinedButtonBorder.copy(width = 1.dp, brush = androidx.compose.ui.graphics.SolidColor(AppColors.primary))
        else
            ButtonDefaults.outlinedButtonBorder.copy(width = 1.dp, brush = androidx.compose.ui.graphics.SolidColor(Color.White.copy(alpha = 0.15f)))
    ) {
        Text(label, color = if (isSelected) AppColors.primary else AppColors.TextSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Draws a small rounded dark pill with a check icon and a label. The clip is applied before the
 * background so the fill follows the rounded corners.
 */
@Composable
fun PaymentBadge(label: String) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .background(Color(0xFF0E0E0E))
            .padding(horizontal = 10.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the label next to it carries the meaning.
        Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(14.dp), tint = AppColors.primary)
        Text(label, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
