/*
 * Detects a country code for the device by trying sources in a fixed order and returning the first
 * usable one. The last known location is reverse-geocoded only when a location permission is
 * granted, then the SIM and network operator country codes from TelephonyManager are tried, and
 * finally the first configured locale. Each helper catches its own exceptions and logs them, so a
 * failure moves detection on to the next source, or to "US" in the locale step.
 * hasLocationPermissions lets callers check the same permission pair before starting detection.
 */
package com.music.teezerprime.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Service to detect user's country based on their actual location
 * Uses multiple methods with fallbacks for reliability
 */
class LocationService(private val context: Context) {
    
    /**
     * Holds the log tag shared by every message this class writes.
     */
    companion object {
        private const val TAG = "LocationService"
    }
    
    /**
     * Get country code (ISO 3166-1 alpha-2) based on user's actual location
     * Falls back to the system locale, and to US if that is blank
     */
    suspend fun detectCountryCode(): String? = withContext(Dispatchers.IO) {
        // Priority order:
        // 1. Last known location (if permission granted)
        // 2. SIM card country
        // 3. Network operator country
        // 4. System locale country
        
        Log.d(TAG, "Starting country detection...")

        // Only a null result falls through here; on Android 13+ the geocoder's code is passed on
        // unchanged, so a blank value would be returned as it is.
        val fromLocation = getCountryFromLocation()
        if (fromLocation != null) {
            Log.d(TAG, "Country detected from location: $fromLocation")
            return@withContext fromLocation
        }

        // The SIM and network helpers already return either an uppercased code or null, so
        // isNullOrBlank here repeats their own check.
        val fromSim = getCountryFromSim()
        if (!fromSim.isNullOrBlank()) {
            Log.d(TAG, "Country detected from SIM: $fromSim")
            return@withContext fromSim
        }

        val fromNetwork = getCountryFromNetwork()
        if (!fromNetwork.isNullOrBlank()) {
            Log.d(TAG, "Country detected from network: $fromNetwork")
            return@withContext fromNetwork
        }

        // Try system locale as fallback
        val fromLocale = getCountryFromLocale()
        // getCountryFromLocale never returns null, so detection always ends with some code despite
        // the nullable return type.
        Log.d(TAG, "Country detected from locale: $fromLocale")
        return@withContext fromLocale
    }
    
    /**
     * Try to get country from last known GPS location
     */
    private suspend fun getCountryFromLocation(): String? = withContext(Dispatchers.IO) {
        // Any exception from the permission, provider or geocoder calls lands in the catch below
        // and yields null, letting the caller move on to the SIM.
        try {
            // Check permissions
            val hasFine = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            // Either permission is enough to continue; which one is held decides which providers
            // are queried below.
            val hasCoarse = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED

            if (!hasFine && !hasCoarse) {
                Log.d(TAG, "No location permissions granted")
                return@withContext null
            }

            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager == null) {
                Log.d(TAG, "LocationManager not available")
                return@withContext null
            }

            // Get last known location, GPS first, then network
            var lastKnownLocation = if (hasFine) {
                // The GPS provider is only asked when fine permission is held; with coarse alone
                // this stays null and the network provider is used instead.
                locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            } else null

            // With both permissions, the network provider is tried when GPS has no cached fix;
            // with fine alone and no GPS fix, the method returns null below.
            if (lastKnownLocation == null && hasCoarse) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            if (lastKnownLocation == null) {
                Log.d(TAG, "No last known location available")
                return@withContext null
            }
            
            // Check if Geocoder is available
            if (!Geocoder.isPresent()) {
                Log.d(TAG, "Geocoder not available on this device")
                return@withContext null
            }

            val geocoder = Geocoder(context, Locale.getDefault())
            
            // Use new API for Android 13+; its result arrives through a callback
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Bridges the callback API into this coroutine; each listener path resumes with
                // either the first address's country code or null, and maxResults of 1 asks for at
                // most one address.
                val result = suspendCancellableCoroutine<String?> { continuation ->
                    geocoder.getFromLocation(
                        lastKnownLocation.latitude,
                        lastKnownLocation.longitude,
                        1,
                        object : Geocoder.GeocodeListener {
                            override fun onGeocode(addresses: MutableList<Address>) {
                                // Unlike the older branch, the code is neither uppercased nor
                                // blank-checked here.
                                continuation.resume(if (addresses.isNotEmpty()) addresses[0].countryCode else null)
                            }

                            // Geocoder errors arrive as a callback rather than a thrown exception,
                            // so they skip the catch block and still fall through to the SIM.
                            override fun onError(errorMessage: String?) {
                                continuation.resume(null)
                            }
                        }
                    )
                }
                return@withContext result
            } else {
                // This overload blocks the calling thread, which is why the whole method runs on
                // Dispatchers.IO.
                @Suppress("DEPRECATION")
                val addresses = geocoder.getFromLocation(
                    lastKnownLocation.latitude,
                    lastKnownLocation.longitude,
                    1
                )
                
                // Only the first address counts; for example, a code of "fr" becomes "FR", while a
                // missing or blank code reaches the null return below.
                if (!addresses.isNullOrEmpty()) {
                    val countryCode = addresses[0].countryCode
                    if (!countryCode.isNullOrBlank()) {
                        return@withContext countryCode.uppercase(Locale.ROOT)
                    }
                }
            }
            
            return@withContext null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting country from location: ${e.message}", e)
            return@withContext null
        }
    }
    
    /**
     * Get country from SIM card
     */
    private fun getCountryFromSim(): String? {
        return try {
            // The as? cast turns a missing telephony service into null, and the ?. below then
            // makes simCountry null as well.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val simCountry = tm?.simCountryIso
            
            // For example, "gb" returns "GB", while an empty string returns null.
            if (!simCountry.isNullOrBlank()) simCountry.uppercase(Locale.ROOT) else null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting country from SIM: ${e.message}", e)
            null
        }
    }
    
    /**
     * Get country from network operator
     */
    private fun getCountryFromNetwork(): String? {
        return try {
            // Same lookup as the SIM helper, but it reads the country of the registered network,
            // which can differ from the SIM's when roaming.
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            val networkCountry = tm?.networkCountryIso
            
            if (!networkCountry.isNullOrBlank()) networkCountry.uppercase(Locale.ROOT) else null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting country from network: ${e.message}", e)
            null
        }
    }
    
    /**
     * Get country from system locale, falling back to US.
     */
    private fun getCountryFromLocale(): String {
        return try {
            // Reads only the first locale in the configuration's list; a locale with no region,
            // such as a bare language, has an empty country and gives "US".
            val country = context.resources.configuration.locales[0].country.uppercase(Locale.ROOT)
            if (country.isBlank()) "US" else country
        } catch (e: Exception) {
            // Any failure, such as an empty locale list, also yields "US", so this helper never
            // returns null.
            Log.e(TAG, "Error getting country from locale: ${e.message}", e)
            "US"
        }
    }

    /**
     * Check if location permissions are granted
     */
    fun hasLocationPermissions(): Boolean {
        // Checks the same two permissions as getCountryFromLocation; true means the location step
        // will at least try for a cached fix.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }
}
