/*
 * Holds an editable copy of a playlist's tracks in a single StateFlow that the screen observes.
 * loadPlaylist fetches the tracks and stores the playlist and user ids, which later server calls
 * need, so it must run first. moveTrack changes only the local order. removeTrack updates the list
 * at once and then deletes on the server. saveChanges sends the whole current order.
 */
package com.music.teezerprime.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.data.repository.MusicRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class EditPlaylistTracksViewModel(
    private val repository: MusicRepository = MusicRepository()
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditPlaylistTracksUiState())
    val uiState: StateFlow<EditPlaylistTracksUiState> = _uiState

    /**
     * Stays 0 until loadPlaylist sets it, and removeTrack sends whatever value it holds.
     */
    private var playlistId: Long = 0
    private var userId: Long = 0

    fun loadPlaylist(playlistId: Long, userId: Long) {
        this.playlistId = playlistId
        this.userId = userId
        viewModelScope.launch {
            // Builds a fresh state, so earlier tracks and errors are cleared while loading.
            _uiState.value = EditPlaylistTracksUiState(isLoading = true)
            repository.getPlaylistTracksFromTracksPhp(playlistId, userId).fold(
                onSuccess = { tracks ->
                    _uiState.value = EditPlaylistTracksUiState(isLoading = false, tracks = tracks)
                },
                onFailure = { error ->
                    Log.e("EditPlaylistVM", "Error loading tracks", error)
                    _uiState.value = EditPlaylistTracksUiState(isLoading = false, error = error.message)
                }
            )
        }
    }

    fun moveTrack(from: Int, to: Int) {
        val list = _uiState.value.tracks.toMutableList()
        // Indices out of range are ignored. For [A,B,C], moveTrack(0,2) removes A to give [B,C],
        // then inserts it at 2, giving [B,C,A].
        if (from in list.indices && to in list.indices) {
            val item = list.removeAt(from)
            list.add(to, item)
            _uiState.value = _uiState.value.copy(tracks = list)
        }
    }

    fun removeTrack(trackId: Long) {
        val list = _uiState.value.tracks.toMutableList()
        // Only the first track with a matching id is taken, so a duplicate id removes one entry
        // per call.
        val trackToRemove = list.find { it.trackId == trackId }
        if (trackToRemove != null) {
            // The index is captured before removal so that a failed server call can restore the
            // track to its old slot.
            val index = list.indexOf(trackToRemove)
            list.remove(trackToRemove)
            // The local list changes before the server removal is launched. A removal that fails
            // puts the track back, as it still is on the server, and shows the error.
            _uiState.value = _uiState.value.copy(tracks = list)
            viewModelScope.launch {
                // The restore index is capped at the current size because the list may have
                // shrunk. If index 3 was removed and only 2 tracks remain, the track is appended
                // at 2.
                repository.removeTrackFromPlaylist(playlistId, trackId).onFailure { error ->
                    val tracks = _uiState.value.tracks.toMutableList().apply { add(index.coerceAtMost(size), trackToRemove) }
                    _uiState.value = _uiState.value.copy(tracks = tracks, error = error.message)
                }
            }
        }
    }

    fun saveChanges(onSaved: () -> Unit = {}) {
        viewModelScope.launch {
            // Aggiorna sul server l'ordine delle tracce
            // onSaved runs only once the server has the new order; a failure shows its error.
            repository.updateTrackPositions(_uiState.value.tracks).fold(
                onSuccess = { onSaved() },
                onFailure = { error -> _uiState.value = _uiState.value.copy(error = error.message) }
            )
        }
    }
}
