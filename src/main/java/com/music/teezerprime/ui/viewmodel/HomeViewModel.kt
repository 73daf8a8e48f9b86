/*
 * Exposes home-screen state to the UI as read-only flows: home data, recent activity, a loading
 * flag, an error message and the country used. Each load first shows any cached home data, then
 * picks a country and fetches fresh home data and recent activity in two child coroutines that run
 * side by side. Fresh home data replaces what is shown and is saved back to the cache. refresh and
 * loadHomeData both rerun the same load.
 */
package com.music.teezerprime.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.data.api.RecentDataResponse
import com.music.teezerprime.data.model.HomeData
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.utils.HomeCacheManager
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    
    private val repository = MusicRepository()
    private val cacheManager = HomeCacheManager(application)
    
    private val _homeData = MutableStateFlow<HomeData?>(null)
    val homeData: StateFlow<HomeData?> = _homeData

    private val _recentActivity = MutableStateFlow<RecentDataResponse?>(null)
    val recentActivity: StateFlow<RecentDataResponse?> = _recentActivity
    
    /**
     * Starts true so the UI shows loading before the first load runs. It turns false once cached
     * or fresh home data arrives, or when the fresh fetch fails with nothing shown.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _detectedCountry = MutableStateFlow<String?>(null)
    val detectedCountry: StateFlow<String?> = _detectedCountry
    
    /**
     * Get system country code as fallback
     */
    private fun getSystemCountryCode(): String {
        val countryCode = Locale.getDefault().country
        // A default locale with no country part gives an empty string here, so "FR" is used
        // instead.
        return if (countryCode.isNotBlank()) countryCode else "FR"
    }
    
    /**
     * Load home data with automatic country detection
     * Shows cached data first, then loads fresh data and recent activity in parallel
     */
    fun loadHomeDataWithAutoDetection(userId: Long, fallbackCountry: String? = null) {
        viewModelScope.launch {
            val cachedData = cacheManager.getHomeData().firstOrNull()
            if (cachedData != null) {
                _homeData.value = cachedData
                _isLoading.value = false
            } else {
                _isLoading.value = true
            }
            _error.value = null
            // The repository's detection result wins, then the caller's fallback, then the system
            // locale. For example, a failed detection with fallback "DE" uses "DE".
            val country = repository.detectUserCountry().getOrNull() ?: fallbackCountry ?: getSystemCountryCode()
            _detectedCountry.value = country
            // If this fetch fails while cached data is already shown, no error is set and the
            // cached screen stays.
            launch {
                repository.getHomeData(userId, country).onSuccess {
                    _homeData.value = it
                    cacheManager.saveHomeData(it)
                    _isLoading.value = false
                }.onFailure { exception ->
                    if (_homeData.value == null) { _error.value = exception.message; _isLoading.value = false }
                }
            }
            launch {
                // A failure here is only logged, and recentActivity keeps its previous value.
                repository.getRecentActivity(userId).onSuccess { _recentActivity.value = it }
                    .onFailure { e -> Log.e("HomeViewModel", "Failed to load recent activity: ${e.message}") }
            }
        }
    }

    
    /**
     * Reload home data
     */
    fun refresh(userId: Long, fallbackCountry: String? = null) {
        loadHomeDataWithAutoDetection(userId, fallbackCountry)
    }
    
    fun loadHomeData(userId: Long, country: String) {
        // The given country is passed only as the fallback, so a successful detection still
        // overrides it.
        loadHomeDataWithAutoDetection(userId, country)
    }
}
