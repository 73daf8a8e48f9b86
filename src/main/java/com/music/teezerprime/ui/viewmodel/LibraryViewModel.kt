/*
 * Holds the library screen's state in one StateFlow that both the offline-storage observers and
 * the network loads update by copying the current value. At construction, two coroutines follow
 * the local database's track and album streams and write them in as they change. loadLibrary
 * fetches the library and then the favorites, keeps the library data even if the favorites fail,
 * and hides load errors when offline content is present. The playlist and offline-track actions
 * run in the ViewModel's scope and report back through callbacks, and creating a playlist reloads
 * the library before calling onSuccess.
 */
package com.music.teezerprime.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.local.OfflineTrackDao
import com.music.teezerprime.data.repository.MusicRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.io.File

class LibraryViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MusicRepository()
    private val offlineDao: OfflineTrackDao = AppDatabase.getDatabase(application).offlineTrackDao()

    private val _uiState = MutableStateFlow(LibraryUiState())
    /**
     * The mutable flow is exposed only as a read-only StateFlow, so only this class writes state.
     */
    val uiState: StateFlow<LibraryUiState> = _uiState

    init {
        // Observation constante des téléchargements pour l'Offline Mode
        viewModelScope.launch {
            // Each update replaces only offlineTracks through copy, so the fields set by
            // loadLibrary survive the database's emissions.
            offlineDao.getAllOfflineTracks().collectLatest { tracks ->
                _uiState.value = _uiState.value.copy(offlineTracks = tracks)
            }
        }
        viewModelScope.launch {
            offlineDao.getAllOfflineAlbums().collectLatest { albums ->
                _uiState.value = _uiState.value.copy(offlineAlbums = albums)
            }
        }
    }

    fun loadLibrary(userId: Long) {
        viewModelScope.launch {
            // Clearing the error at the start keeps an earlier failure from showing during a new
            // load.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                // Chargement séquentiel : bibliothèque, puis favoris
                val libraryResult = repository.getLibrary(userId)
                // Favorites are requested only after the library call succeeds.
                if (libraryResult.isSuccess) {
                    val library = libraryResult.getOrThrow()
                    val favoritesResult = repository.getFavoriteTracks(userId)
                    if (favoritesResult.isSuccess) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            albums = library.albums,
                            playlists = library.playlists,
                            artists = library.artists,
                            favoriteTracks = favoritesResult.getOrThrow()
                        )
                    } else {
                        // When the favorites fail, the library is still shown and favoriteTracks
                        // keeps its previous value, with no error set.
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            albums = library.albums,
                            playlists = library.playlists,
                            artists = library.artists
                        )
                    }
                } else {
                    val error = libraryResult.exceptionOrNull()
                    // For example, with offline albums saved but no offline tracks, the error
                    // stays null.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        // On n'affiche l'erreur que si on n'a rien d'autre en mémoire/offline
                        error = if (_uiState.value.offlineTracks.isEmpty() && _uiState.value.offlineAlbums.isEmpty()) error?.message else null
                    )
                }

            } catch (e: Exception) {
                // Unlike the failure branch, only offlineTracks decides here, so with offline
                // albums but no tracks the message is still shown.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = if (_uiState.value.offlineTracks.isEmpty()) e.message else null
                )
            }
        }
    }

    fun addTrackToPlaylist(playlistId: Long, trackId: Long, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            val result = repository.addTrackToPlaylist(playlistId, trackId)
            result.onSuccess {
                onResult(true)
            }
            result.onFailure { onResult(false) }
        }
    }

    // ✅ Fonction utile pour nettoyer la galerie Offline
    fun deleteOfflineTrack(trackId: Long) {
        viewModelScope.launch {
            // The downloaded file goes with its row.
            offlineDao.getTrackById(trackId)?.let { File(it.localFilePath).delete() }
            offlineDao.deleteTrackById(trackId)
        }
    }

    fun createPlaylist(userId: Long, playlistName: String, onSuccess: (Long) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            val result = repository.createPlaylist(userId, playlistName)
            result.onSuccess { playlistId ->
                loadLibrary(userId)
                onSuccess(playlistId)
            }
            result.onFailure { e ->
                onError(e.message ?: "Erreur")
            }
        }
    }
}
