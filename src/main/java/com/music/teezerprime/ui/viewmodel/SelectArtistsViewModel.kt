/*
 * Holds the state of an artist-picking screen as read-only StateFlows, each backed by a private
 * MutableStateFlow that coroutines in viewModelScope write with repository results.
 * loadExistingArtists seeds both the library ids and the selection, and loadTopArtists fills the
 * default list. Typing goes through onSearchTermChange, which debounces into searchArtists.
 * toggleSelection edits the selection and, on each add, records the focus artist and fetches
 * similar artists. saveSelection follows only the newly chosen ids, one request at a time, and
 * calls back only if every request succeeds.
 */
package com.music.teezerprime.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.data.model.DeezerArtist
import com.music.teezerprime.data.repository.MusicRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The default argument lets the class be built with no arguments, while another MusicRepository
 * can be passed in.
 */
class SelectArtistsViewModel(
    private val repository: MusicRepository = MusicRepository()
) : ViewModel() {
    
    private val _topArtists = MutableStateFlow<List<DeezerArtist>>(emptyList())
    val topArtists: StateFlow<List<DeezerArtist>> = _topArtists
    
    private val _searchResults = MutableStateFlow<List<DeezerArtist>>(emptyList())
    val searchResults: StateFlow<List<DeezerArtist>> = _searchResults
    
    private val _similarArtists = MutableStateFlow<List<DeezerArtist>>(emptyList())
    val similarArtists: StateFlow<List<DeezerArtist>> = _similarArtists
    
    /**
     * Every change replaces the whole set instead of mutating it, so collectors see a new value.
     */
    private val _selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedIds: StateFlow<Set<Long>> = _selectedIds
    
    private val _existingArtistIds = MutableStateFlow<Set<Long>>(emptySet())
    val existingArtistIds: StateFlow<Set<Long>> = _existingArtistIds
    
    /**
     * Set only when an artist is added; removing an artist leaves it unchanged.
     */
    private val _focusArtist = MutableStateFlow<Pair<Long, String>?>(null)
    val focusArtist: StateFlow<Pair<Long, String>?> = _focusArtist
    
    /**
     * Shared by loadTopArtists and searchArtists, so whichever request finishes first clears it
     * while the other may still be running.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    
    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving
    
    private val _searchTerm = MutableStateFlow("")
    val searchTerm: StateFlow<String> = _searchTerm
    
    /**
     * Holds only the pending debounce coroutine, never the repository request it starts.
     */
    private var searchJob: Job? = null
    
    fun loadExistingArtists(userId: Long) {
        viewModelScope.launch {
            repository.getLibrary(userId).also { result ->
                if (result.isSuccess) {
                    val library = result.getOrNull()
                    // A null library or null artist list gives an empty set, and duplicate ids
                    // collapse into one.
                    val ids = library?.artists?.map { it.id }?.toSet() ?: emptySet()
                    _existingArtistIds.value = ids
                    // Selection starts as the whole existing library; saveSelection skips those
                    // artists (add_artist.php toggles, so sending them again would unfollow them),
                    // and deselecting one does not unfollow it either.
                    _selectedIds.value = ids  // Preload all existing
                    android.util.Log.d("SelectArtistsViewModel", "Loaded ${ids.size} existing artists")
                }
                // On failure the error is only logged; existing ids and the selection keep their
                // previous values.
                result.exceptionOrNull()?.let { 
                    android.util.Log.e("SelectArtistsViewModel", "Failed to load existing artists: ${it.message}") 
                }
            }
        }
    }
    
    fun loadTopArtists() {
        viewModelScope.launch {
            _isLoading.value = true
            // The same 36 is passed to searchArtistsDeezer. A failure leaves the previous list in
            // place, and a success with a null value clears it.
            repository.getTopArtistsByCountry(36).also { result ->
                if (result.isSuccess) {
                    _topArtists.value = result.getOrNull() ?: emptyList()
                    _isLoading.value = false
                }
                result.exceptionOrNull()?.let { _isLoading.value = false }
            }
        }
    }
    
    fun onSearchTermChange(term: String) {
        _searchTerm.value = term
        // Debounce: each change cancels the pending job, so a search runs only 300 ms after the
        // last change. Cancelling stops only a job still in its delay; searchArtists launches its
        // own coroutine, so a request already sent still completes, but writes its results only
        // while its term is still the current one.
        searchJob?.cancel()
        
        // A blank term clears the results at once, and the cancel above has already stopped any
        // pending search.
        if (term.isBlank()) {
            _searchResults.value = emptyList()
            return
        }
        
        searchJob = viewModelScope.launch {
            delay(300)
            searchArtists(term)
        }
    }
    
    fun searchArtists(query: String) {
        // For example, a single "a" returns here and leaves the earlier results on screen.
        if (query.length < 2) return
        
        viewModelScope.launch {
            _isLoading.value = true
            repository.searchArtistsDeezer(query, 36).also { result ->
                if (result.isSuccess) {
                    // isLoading is cleared even when a stale result is discarded.
                    if (query == _searchTerm.value) _searchResults.value = result.getOrNull() ?: emptyList()
                    _isLoading.value = false
                }
                result.exceptionOrNull()?.let { _isLoading.value = false }
            }
        }
    }
    
    fun toggleSelection(artistId: Long, artistName: String) {
        val newSet = _selectedIds.value.toMutableSet()
        if (newSet.contains(artistId)) {
            newSet.remove(artistId)
        } else {
            newSet.add(artistId)
            _focusArtist.value = artistId to artistName
            // Each add starts its own request, so when two adds happen quickly, the response that
            // arrives last decides the list.
            loadSimilarArtists(artistId)
        }
        _selectedIds.value = newSet
    }
    
    private fun loadSimilarArtists(artistId: Long) {
        viewModelScope.launch {
            // A failed request leaves the previous similar artists unchanged.
            repository.getSimilarArtistsDeezer(artistId, 18).also { result ->
                if (result.isSuccess) {
                    _similarArtists.value = result.getOrNull() ?: emptyList()
                }
            }
        }
    }
    
    fun saveSelection(userId: Long, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _isSaving.value = true
            var success = true
            
            // This count includes artists already in the library, so it can exceed the number of
            // follow calls; for example, selected {1, 2, 3} with existing {2} logs 3 but follows
            // only 1 and 3.
            android.util.Log.d("SelectArtistsViewModel", "Saving ${_selectedIds.value.size} artists for userId: $userId")
            
            // Iterates a snapshot, so toggles made during the save don't change which ids are
            // followed. Artists already followed are left out: add_artist.php toggles.
            for (artistId in (_selectedIds.value - _existingArtistIds.value).toList()) {
                android.util.Log.d("SelectArtistsViewModel", "Following artist: $artistId")
                repository.followArtist(userId, artistId).also { result ->
                    if (result.isFailure) {
                        val error = result.exceptionOrNull()
                        android.util.Log.e("SelectArtistsViewModel", "Failed to follow artist $artistId: ${error?.message}")
                        success = false
                        // This leaves only the lambda; the break below stops the loop, so later
                        // ids are not tried and earlier follows stay in place.
                        return@also
                    } else {
                        android.util.Log.d("SelectArtistsViewModel", "Successfully followed artist: $artistId")
                    }
                }
                if (!success) break
            }
            
            // With nothing new to follow, the loop never runs, success stays true and onSuccess is
            // still called.
            _isSaving.value = false
            if (success) {
                android.util.Log.d("SelectArtistsViewModel", "All artists saved successfully")
                onSuccess()
            } else {
                android.util.Log.e("SelectArtistsViewModel", "Some artists failed to save")
            }
        }
    }
}
