/*
 * Keeps the signed-in user and token as state flows, reloads them from DataStore when the view
 * model is created, and updates them from the email login, registration and Google sign-in flows.
 * Each sign-in path calls AuthRepository and accepts only a response with success equal to 1 and a
 * non-null dataUser. It then sets both flows, stores the token and the user as JSON under two
 * keys, and starts a background premium check whose result goes to SettingsManager. Logout undoes
 * this: it releases the player, clears downloads and the home cache, removes both keys, nulls both
 * flows and resets the premium flag.
 */
package com.music.teezerprime.ui.viewmodel

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.music.teezerprime.constants.Constants
import com.music.teezerprime.data.model.GoogleAuthData
import com.music.teezerprime.data.model.LoginCredentials
import com.music.teezerprime.data.model.RegisterCredentials
import com.music.teezerprime.data.model.User
import com.music.teezerprime.data.repository.AuthRepository
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.utils.HomeCacheManager
import com.music.teezerprime.utils.SettingsManager
import com.music.teezerprime.utils.dataStore
import com.music.teezerprime.utils.offline.TeezerDownloadManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The context is used for DataStore, SettingsManager and the download and cache managers. The
 * repository defaults to a new AuthRepository, so a caller may pass a different one.
 */
class AuthViewModel(
    private val context: Context,
    private val repository: AuthRepository = AuthRepository()
) : ViewModel() {
    
    private val gson = Gson()
    private val musicRepository = MusicRepository()
    private val settingsManager = SettingsManager(context)    
    
    /**
     * Stays null until restoreAuth or a successful sign-in sets it, and goes back to null on
     * logout.
     */
    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user
    
    private val _token = MutableStateFlow<String?>(null)
    val token: StateFlow<String?> = _token
    
    /**
     * Set to true when a sign-in flow starts being collected and back to false in its finally
     * block, so it also resets on an error or a cancelled collection. The sign-in flows are cold,
     * so calling login without collecting the flow never changes this flag.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    
    /**
     * True only while both flows are non-null. Eager sharing keeps the value current even with no
     * subscribers. After a restore sets the token but not yet the user, it can still read false
     * for a moment.
     */
    val isAuthenticated: StateFlow<Boolean> = combine(_user, _token) { user, token ->
        user != null && token != null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    
    init {
        restoreAuth()
    }
    
    /**
     * Reads a single snapshot with first() instead of observing the store, so later DataStore
     * edits do not flow back into the state. State is restored only when both keys exist; if only
     * the token is stored, nothing is restored.
     */
    private fun restoreAuth() {
        viewModelScope.launch {
            val preferences = context.dataStore.data.first()
            val savedToken = preferences[stringPreferencesKey(Constants.AUTH_TOKEN_KEY)]
            val savedUser = preferences[stringPreferencesKey(Constants.AUTH_USER_KEY)]
            
            if (savedToken != null && savedUser != null) {
                _token.value = savedToken
                // Parses the JSON that saveAuth wrote with gson.toJson.
                val user = gson.fromJson(savedUser, User::class.java)
                _user.value = user
                
                // Vérifier le statut d'abonnement premium depuis le serveur
                checkSubscriptionStatus(user.id)
            }
        }
    }
    
    /**
     * Runs in its own coroutine, so sign-in and restore do not wait for it. On failure the result
     * is ignored and the stored premium flag keeps its previous value.
     */
    private fun checkSubscriptionStatus(userId: Long) {
        viewModelScope.launch {
            val result = musicRepository.checkAbonnementStatus(userId)
            result.onSuccess { isPremium ->
                settingsManager.setIsPremium(isPremium)
            }
        }
    }
    
    /**
     * Writes both keys in one edit transaction. This matters because restoreAuth needs both keys
     * to be present.
     */
    private suspend fun saveAuth(token: String, user: User) {
        context.dataStore.edit { preferences ->
            preferences[stringPreferencesKey(Constants.AUTH_TOKEN_KEY)] = token
            preferences[stringPreferencesKey(Constants.AUTH_USER_KEY)] = gson.toJson(user)
        }
    }
    
    /**
     * Returns a cold flow that emits exactly one Result: success with the server message, or
     * failure. For example, a response with success 0, or with success 1 but a null dataUser,
     * becomes a failure wrapping response.message.
     */
    fun login(credentials: LoginCredentials): Flow<Result<String>> = flow {
        _isLoading.value = true
        try {
            Log.d("AuthViewModel", "Starting login for: ${credentials.email}")
            val result = repository.login(credentials)
            result.fold(
                onSuccess = { response ->
                    Log.d("AuthViewModel", "Login response - success: ${response.success}, message: ${response.message}")
                    val dataUser = response.dataUser
                    if (response.success == 1 && dataUser != null) {
                        Log.d("AuthViewModel", "Login successful")
                        _token.value = dataUser.token
                        _user.value = dataUser.user
                        // fold is inline, so this suspend call is allowed inside the lambda. It
                        // runs before emit, so the login is saved to disk before the collector
                        // sees success.
                        saveAuth(dataUser.token, dataUser.user)
                        // Vérifier le statut premium après login réussi
                        checkSubscriptionStatus(dataUser.user.id)
                        emit(Result.success(response.message))
                    } else {
                        Log.e("AuthViewModel", "Login failed: ${response.message}")
                        emit(Result.failure(Exception(response.message)))
                    }
                },
                onFailure = { error ->
                    Log.e("AuthViewModel", "Login error: ${error.message}", error)
                    emit(Result.failure(error))
                }
            )
        } catch (e: Exception) {
            // Covers exceptions thrown by the repository or by saveAuth, and turns them into a
            // failed Result instead of letting them reach the collector.
            Log.e("AuthViewModel", "Login exception: ${e.message}", e)
            emit(Result.failure(e))
        } finally {
            _isLoading.value = false
        }
    }
    
    /**
     * Follows the same steps as login, but sends RegisterCredentials through repository.register.
     * A successful registration also signs the user in and saves the session.
     */
    fun register(credentials: RegisterCredentials): Flow<Result<String>> = flow {
        _isLoading.value = true
        try {
            Log.d("AuthViewModel", "Starting registration for: ${credentials.email}")
            val result = repository.register(credentials)
            result.fold(
                onSuccess = { response ->
                    Log.d("AuthViewModel", "Register response - success: ${response.success}, message: ${response.message}")
                    val dataUser = response.dataUser
                    if (response.success == 1 && dataUser != null) {
                        Log.d("AuthViewModel", "Registration successful")
                        _token.value = dataUser.token
                        _user.value = dataUser.user
                        saveAuth(dataUser.token, dataUser.user)
                        // Vérifier le statut premium après inscription réussie
                        checkSubscriptionStatus(dataUser.user.id)
                        emit(Result.success(response.message))
                    } else {
                        Log.e("AuthViewModel", "Registration failed: ${response.message}")
                        emit(Result.failure(Exception(response.message)))
                    }
                },
                onFailure = { error ->
                    Log.e("AuthViewModel", "Registration error: ${error.message}", error)
                    emit(Result.failure(error))
                }
            )
        } catch (e: Exception) {
            Log.e("AuthViewModel", "Registration exception: ${e.message}", e)
            emit(Result.failure(e))
        } finally {
            _isLoading.value = false
        }
    }
    
    /**
     * Follows the same accept, save and emit steps as login, without any logging.
     */
    fun loginWithGoogle(googleData: GoogleAuthData): Flow<Result<String>> = flow {
        _isLoading.value = true
        try {
            val result = repository.loginWithGoogle(googleData)
            result.fold(
                onSuccess = { response ->
                    val dataUser = response.dataUser
                    if (response.success == 1 && dataUser != null) {
                        _token.value = dataUser.token
                        _user.value = dataUser.user
                        saveAuth(dataUser.token, dataUser.user)
                        // Vérifier le statut premium après login Google réussi
                        checkSubscriptionStatus(dataUser.user.id)
                        emit(Result.success(response.message))
                    } else {
                        emit(Result.failure(Exception(response.message)))
                    }
                },
                onFailure = { error ->
                    emit(Result.failure(error))
                }
            )
        } catch (e: Exception) {
            emit(Result.failure(e))
        } finally {
            _isLoading.value = false
        }
    }
    
    /**
     * Runs in viewModelScope, so the caller returns right away. The player is released first, then
     * downloads and the home cache are cleared, then the stored keys are removed. The in-memory
     * state is cleared last.
     */
    fun logout() {
        viewModelScope.launch {
            // Stop and release the player; the holder forgets it, so the next get() builds a new one
            PlayerManagerHolder.release()
            
            // Clear all downloads
            val downloadManager = TeezerDownloadManager(context)
            // Creates a new TeezerDownloadManager for each logout instead of keeping a shared one.
            downloadManager.clearAllDownloads()
            
            // Clear home screen cache
            val cacheManager = HomeCacheManager(context)
            cacheManager.clearCache()
            
            // Clear authentication data
            context.dataStore.edit { preferences ->
                preferences.remove(stringPreferencesKey(Constants.AUTH_TOKEN_KEY))
                preferences.remove(stringPreferencesKey(Constants.AUTH_USER_KEY))
            }
            
            // Clear memory state
            _token.value = null
            _user.value = null
            
            // Clear premium status on logout
            settingsManager.setIsPremium(false)
            
            android.util.Log.d("AuthViewModel", "Logout: All data cleared successfully")
        }
    }
}
