/*
 * Resolves a country code, fetches pricing for it from the repository, and exposes pricing,
 * country, loading and error as state flows for the UI. It also owns one billing manager and
 * mirrors that manager's purchase and readiness flows. detectAndLoadPricing and loadPricing both
 * set loading and clear the error before calling the shared suspend loader. That loader's finally
 * block is the only place loading is cleared. initBilling must run before startSubscription;
 * otherwise the purchase state becomes an error.
 */
package com.music.teezerprime.ui.viewmodel

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.billing.BillingManager
import com.music.teezerprime.billing.PurchaseState
import com.music.teezerprime.data.model.PricingInfo
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.utils.LocationService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * When no repository is passed, a new MusicRepository is created.
 */
class PremiumViewModel(
    private val repository: MusicRepository = MusicRepository()
) : ViewModel() {

    private val _pricing = MutableStateFlow<PricingInfo?>(null)
    val pricing: StateFlow<PricingInfo?> = _pricing

    /**
     * Holds the country taken from the pricing response, not the requested code, and stays empty
     * until a load succeeds.
     */
    private val _country = MutableStateFlow<String>("")
    val country: StateFlow<String> = _country

    /**
     * Written only on the automatic-detection path and never reset, so it can keep an earlier
     * detection after the user's country is used.
     */
    private val _detectedCountryCode = MutableStateFlow<String?>(null)
    val detectedCountryCode: StateFlow<String?> = _detectedCountryCode

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    // Billing
    private var billingManager: BillingManager? = null
    /**
     * Created on the first automatic detection and reused after that.
     */
    private var locationService: LocationService? = null
    private val _purchaseState = MutableStateFlow<PurchaseState>(PurchaseState.Idle)
    val purchaseState: StateFlow<PurchaseState> = _purchaseState
    
    private val _billingReady = MutableStateFlow(false)
    val billingReady: StateFlow<Boolean> = _billingReady

    fun detectAndLoadPricing(context: Context, userCountry: String?) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            try {
                // Null and blank both count as unset, so a value like " " triggers detection.
                val countryCode = if (!userCountry.isNullOrBlank()) {
                    // Utiliser le pays de l'utilisateur s'il est défini
                    Log.d("PremiumViewModel", "Using user's country: $userCountry")
                    userCountry
                } else {
                    // Sinon, détecter automatiquement
                    Log.d("PremiumViewModel", "Detecting country automatically...")
                    if (locationService == null) {
                        locationService = LocationService(context)
                    }
                    
                    // A null detection result falls back to "US" in the call below.
                    val detected = locationService!!.detectCountryCode()
                    _detectedCountryCode.value = detected
                    Log.d("PremiumViewModel", "Country detected: $detected")
                    detected
                }
                
                // Charger les tarifs pour le pays détecté/spécifié (US quand rien n'est détecté)
                loadPricingForCountry(countryCode ?: "US")
                
            } catch (e: Exception) {
                // The loader catches its own exceptions, so this mainly covers failures in
                // detection or in building the LocationService. Pricing still loads for "US".
                Log.e("PremiumViewModel", "Error detecting country: ${e.message}", e)
                // En cas d'erreur, utiliser US par défaut
                loadPricingForCountry("US")
            }
        }
    }

    private suspend fun loadPricingForCountry(countryCode: String) {
        try {
            Log.d("PremiumViewModel", "Loading pricing for country: $countryCode")
            
            // Failures can arrive either as a failed Result, handled by onFailure, or as a thrown
            // exception, handled by the catch below.
            val result = repository.getPricing(countryCode)
            
            result.onSuccess { response ->
                _country.value = response.pricing.country
                // Success does not clear the error, because each caller clears it before calling.
                _pricing.value = response.pricing
                Log.d("PremiumViewModel", "Pricing loaded successfully: ${response.pricing}")
            }
            
            result.onFailure { exception ->
                Log.e("PremiumViewModel", "Failed to load pricing: ${exception.message}")
                _error.value = "Impossible de charger les tarifs"
            }
            
        } catch (e: Exception) {
            Log.e("PremiumViewModel", "Exception loading pricing: ${e.message}", e)
            _error.value = "Erreur lors du chargement des tarifs"
        } finally {
            // Runs after success, failure or an exception, so loading always returns to false.
            _isLoading.value = false
        }
    }

    fun loadPricing(countryCode: String?) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            
            // Null or blank codes fall back to "US", the same default as the detection path.
            val code = if (!countryCode.isNullOrBlank()) countryCode else "US"
            loadPricingForCountry(code)
        }
    }

    fun initBilling(context: Context, userId: Long? = null) {
        // Repeated calls do nothing, so a later call with a different userId keeps the first
        // manager.
        if (billingManager == null) {
            Log.d("PremiumViewModel", "🔧 Initializing BillingManager with userId: $userId...")
            billingManager = BillingManager(context, userId)
            
            // Two child coroutines copy the manager's flows into this view model's flows for as
            // long as viewModelScope lives.
            viewModelScope.launch {
                // Observer l'état d'achat
                launch {
                    billingManager?.purchaseState?.collect { state ->
                        Log.d("PremiumViewModel", "💳 Purchase state: $state")
                        _purchaseState.value = state
                    }
                }
                
                // Observer l'état de connexion
                launch {
                    billingManager?.isReady?.collect { ready ->
                        Log.d("PremiumViewModel", "🔌 Billing ready: $ready")
                        _billingReady.value = ready
                    }
                }
            }
        } else {
            Log.d("PremiumViewModel", "ℹ️ BillingManager already initialized")
        }
    }

    fun startSubscription(activity: Activity) {
        Log.d("PremiumViewModel", "🚀 startSubscription called")
        Log.d("PremiumViewModel", "  BillingManager exists: ${billingManager != null}")
        Log.d("PremiumViewModel", "  Billing ready: ${_billingReady.value}")
        
        // Only a missing manager is rejected here, and billingReady is not checked before
        // launching the flow.
        if (billingManager == null) {
            Log.e("PremiumViewModel", "❌ BillingManager is null!")
            _purchaseState.value = PurchaseState.Error("Service non initialisé")
            return
        }
        
        billingManager?.launchBillingFlow(activity)
    }

    override fun onCleared() {
        super.onCleared()
        // Ends the billing connection when the view model is destroyed.
        billingManager?.endConnection()
    }
}
