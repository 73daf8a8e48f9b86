/*
 * Holds the screen state for one playlist in a single StateFlow, which every method updates by
 * copying the current value. A collector started at construction keeps downloadedTrackIds in step
 * with the local offline track table. load fetches playlist metadata first and only then its
 * tracks, so a track failure still shows the playlist, while a metadata failure sets error. The
 * other actions call the repository and patch state only on success, except updatePlaylist, which
 * reloads through refresh.
 */
package com.music.teezerprime.ui.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.utils.offline.TeezerDownloadManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class PlaylistViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MusicRepository()
    private val offlineDao = AppDatabase.getDatabase(application).offlineTrackDao()

    private val _uiState = MutableStateFlow(PlaylistUiState())
    val uiState: StateFlow<PlaylistUiState> = _uiState

    init {
        viewModelScope.launch {
            // collectLatest replaces the whole ID set on each emission of the offline table, so
            // removals show up as well as additions; the collector runs until the ViewModel's
            // scope is cancelled.
            offlineDao.getAllOfflineTracks().collectLatest { tracks ->
                _uiState.value = _uiState.value.copy(downloadedTrackIds = tracks.map { it.trackId }.toSet())
            }
        }
    }

    fun load(playlistId: Long, userId: Long) {
        viewModelScope.launch {
            // Setting error to null clears a message left by an earlier failed load before the new
            // attempt; every branch below sets isLoading back to false.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // 1. Fetch playlist details for metadata
                val detailsResult = repository.getPlaylistDetails(playlistId)
                if (detailsResult.isSuccess) {
                    // getOrThrow cannot throw here because isSuccess was just checked.
                    val playlist = detailsResult.getOrThrow().playlist

                    // 2. Fetch tracks using the tracks.php endpoint
                    val tracksResult = repository.getPlaylistTracksFromTracksPhp(playlistId, userId)

                    // If the track request fails, error stays null and the screen shows the
                    // playlist with an empty track list instead of an error.
                    tracksResult.onSuccess { tracks ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            playlist = playlist,
                            tracks = tracks
                        )
                    }.onFailure {
                        // If tracks.php fails, we still have the playlist metadata
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            playlist = playlist,
                            tracks = emptyList()
                        )
                    }
                } else {
                    detailsResult.onFailure { e ->
                        _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
                    }
                }
            } catch (e: Exception) {
                // This catch covers exceptions thrown outside the returned Result values; like a
                // metadata failure, it leaves playlist and tracks as they were.
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun downloadFullPlaylist(context: Context) {
        // The list is captured before launching; tracks loaded afterwards are not downloaded. An
        // empty list returns without touching isDownloadingPlaylist.
        val currentTracks = _uiState.value.tracks
        if (currentTracks.isEmpty()) return

        val downloadManager = TeezerDownloadManager(context)
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isDownloadingPlaylist = true)
            // Tracks download one after another, and isDownloadingPlaylist clears only once the last call
            // returns.
            currentTracks.forEach { track ->
                downloadManager.downloadTrack(track)
            }
            _uiState.value = _uiState.value.copy(isDownloadingPlaylist = false)
        }
    }

    fun refresh(playlistId: Long, userId: Long) {
        load(playlistId, userId)
    }

    fun toggleLibrary(playlistId: Long, userId: Long) {
        viewModelScope.launch {
            val result = repository.togglePlaylistLibrary(playlistId, userId)
            // Status 1 means in library, and any other value, such as 0, sets isInLibrary to
            // false; if no playlist is loaded yet, the result is dropped.
            result.onSuccess { status ->
                _uiState.value.playlist?.let { playlist ->
                    _uiState.value = _uiState.value.copy(
                        playlist = playlist.copy(isInLibrary = status == 1)
                    )
                }
            }
        }
    }

    fun removeTrackFromPlaylist(playlistId: Long, trackId: Long) {
        viewModelScope.launch {
            val result = repository.removeTrackFromPlaylist(playlistId, trackId)
            result.onSuccess {
                // The filter runs on the state read after the request returns and drops every
                // entry with that trackId, duplicates included.
                val newTracks = _uiState.value.tracks.filter { it.trackId != trackId }
                _uiState.value = _uiState.value.copy(tracks = newTracks)
            }.onFailure { e ->
                Log.e("PlaylistViewModel", "Error removing track: ${e.message}")
            }
        }
    }

    fun updatePlaylist(playlistId: Long, userId: Long, name: String, desc: String, cover: String? = null, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            val currentTracks = _uiState.value.tracks
            // The tracks sent are whatever the state holds when this coroutine starts, so edits to
            // the list made earlier in this screen go along with the new name and description.
            val result = repository.updatePlaylist(playlistId, userId, name, desc, cover, currentTracks)
            if (result.isSuccess) {
                // refresh launches its own coroutine, so onSuccess runs before the reload
                // finishes.
                refresh(playlistId, userId)
                onSuccess()
            } else {
                // Erreur is the fallback when the failure carries no message.
                onError(result.exceptionOrNull()?.message ?: "Erreur")
            }
        }
    }
}
