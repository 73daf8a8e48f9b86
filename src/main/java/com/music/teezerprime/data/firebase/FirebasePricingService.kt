/*
 * Looks up a country's monthly subscription price in the Realtime Database node
 * price_abonnement/<code> and turns it into a PricingInfo with a display name. getPricing is the
 * entry point: it normalizes the code, calls fetchPricingForCountry, and on a miss tries US once.
 * The result pairs the price with the code that was actually used. fetchPricingForCountry turns
 * both a missing node and a read error into null, so either one triggers the US fallback.
 */
package com.music.teezerprime.data.firebase

import android.util.Log
import com.google.firebase.database.FirebaseDatabase
import com.music.teezerprime.data.model.PricingInfo
import kotlinx.coroutines.tasks.await

/**
 * Firebase Pricing Service - reads pricing info from price_abonnement table
 */
class FirebasePricingService {
    private val TAG = "FirebasePricingService"
    private val database = FirebaseDatabase.getInstance("https://music-data.example")

    /**
     * Fetch pricing information for a specific country
     */
    suspend fun fetchPricingForCountry(countryCode: String): PricingInfo? {
        // A blank code returns null without a read, so getPricing("") ends up returning the US
        // price.
        if (countryCode.isBlank()) {
            return null
        }

        return try {
            // Uppercasing means "sn" reads the node SN. The same uppercase code is passed to
            // getCountryName.
            val upperCountryCode = countryCode.uppercase()
            Log.d(TAG, "Fetching pricing for country: $upperCountryCode")

            val snapshot = database.reference.child("price_abonnement")
                .child(upperCountryCode)
                .get()
                .await()

            if (!snapshot.exists()) {
                Log.d(TAG, "No pricing data found for $upperCountryCode")
                return null
            }

            // Missing fields fall back to an empty currency, a price of 0.0 and no offer, so a
            // node with missing fields still yields a PricingInfo instead of null.
            val currency = snapshot.child("currency").getValue(String::class.java) ?: ""
            val monthlyPrice = snapshot.child("monthly").getValue(Double::class.java) ?: 0.0
            val isOffre = snapshot.child("is_offre").getValue(Boolean::class.java) ?: false

            val countryName = getCountryName(upperCountryCode)

            Log.d(TAG, "Pricing found: $currency $monthlyPrice (offre: $isOffre)")
            PricingInfo(
                countryName,
                currency,
                monthlyPrice,
                isOffre
            )
        } catch (e: Exception) {
            // Any exception, including a failed network read from await, becomes null, so callers
            // cannot tell a failure from absent data.
            Log.e(TAG, "Error fetching pricing for $countryCode: ${e.message}", e)
            null
        }
    }

    /**
     * Get pricing with fallback to US
     */
    suspend fun getPricing(countryCode: String): Result<Pair<String, PricingInfo>> {
        return try {
            // Trimming happens here, not in fetchPricingForCountry, so " fr " becomes "FR" only
            // through this path.
            val upperCode = countryCode.uppercase().trim()
            val pricing = fetchPricingForCountry(upperCode)

            if (pricing != null) {
                // The first element of the pair is the code whose price was found. For example, a
                // missing "CM" node returns ("US", price).
                Result.success(Pair(upperCode, pricing))
            } else if (upperCode != "US") {
                Log.d(TAG, "No pricing for $upperCode, falling back to US")
                val usPricing = fetchPricingForCountry("US")
                if (usPricing != null) {
                    Result.success(Pair("US", usPricing))
                } else {
                    Result.failure(Exception("Tarif indisponible pour votre région"))
                }
            } else {
                // When US itself has no price, the node is not read a second time.
                Result.failure(Exception("Tarif indisponible pour votre région"))
            }
        } catch (e: Exception) {
            // fetchPricingForCountry catches its own errors, so this only handles exceptions
            // raised outside it.
            Log.e(TAG, "Error in getPricing: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Unlisted codes pass through unchanged, so "KE" is shown as "KE".
     */
    private fun getCountryName(countryCode: String): String {
        return when (countryCode) {
            "BF" -> "Burkina Faso"
            "BJ" -> "Bénin"
            "CG" -> "Congo"
            "CI" -> "Côte d'Ivoire"
            "CM" -> "Cameroun"
            "DE" -> "Germany"
            "FR" -> "France"
            "GA" -> "Gabon"
            "GB" -> "United Kingdom"
            "ML" -> "Mali"
            "SN" -> "Sénégal"
            "TG" -> "Togo"
            "US" -> "United States"
            else -> countryCode
        }
    }
}
