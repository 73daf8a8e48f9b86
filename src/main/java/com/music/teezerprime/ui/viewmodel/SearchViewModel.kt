package com.music.teezerprime.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.data.model.SearchResults
import com.music.teezerprime.data.model.VideoItem
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.utils.SearchCacheManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = MusicRepository()
    private val cacheManager = SearchCacheManager(application)

    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query

    private val _results = MutableStateFlow<SearchResults?>(null)
    val results: StateFlow<SearchResults?> = _results

    private val _videoResults = MutableStateFlow<List<VideoItem>>(emptyList())
    val videoResults: StateFlow<List<VideoItem>> = _videoResults

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error

    private val _history = MutableStateFlow<List<String>>(emptyList())
    val history: StateFlow<List<String>> = _history

    /**
     * The signed-in user's id, sent with each search so the favourite flags are theirs; 0 until
     * the screen sets it.
     */
    private var userId: Long = 0L

    init {
        // Load cached results on start
        viewModelScope.launch {
            cacheManager.getCachedResults().firstOrNull()?.let {
                _results.value = it
            }
        }

        // Search when query changes
        viewModelScope.launch {
            // Queries settle for 400 ms before use, and collectLatest cancels a search still
            // running when a newer query passes the debounce.
            _query
                .debounce(400)
                .collectLatest { q ->
                    if (q.length > 2) {
                        performSearch(q)
                    } else {
                        // Short or cleared query: show cached results only
                        _results.value = cacheManager.getCachedResults().firstOrNull()
                        // Videos are never cached, so short queries clear them.
                        _videoResults.value = emptyList()
                        _isLoading.value = false
                        _error.value = null
                    }
                }
        }
    }

    fun setQuery(q: String) {
        _query.value = q
    }

    fun setUserId(id: Long) {
        userId = id
    }

    private suspend fun performSearch(q: String) {
        _isLoading.value = true
        _error.value = null
        
        try {
            // Fetch music and videos in parallel
            val musicDeferred = viewModelScope.async { repository.searchMusic(q, userId) }
            val videoDeferred = viewModelScope.async { repository.searchVideos(q) }
            
            val musicResult = musicDeferred.await()
            val videoResult = videoDeferred.await()

            // Handle music results (Primary)
            musicResult.onSuccess { searchResults ->
                _results.value = searchResults
                cacheManager.saveSearchResults(searchResults)
            }.onFailure { e ->
                // Previous results stay shown; only the error is reported
                _error.value = e.message
            }

            // Handle video results (Secondary)
            videoResult.onSuccess { videos ->
                _videoResults.value = videos
            }

            // Reached even when either search failed, since a failed Result does not throw, so the
            // term still enters history.
            _isLoading.value = false
            
            // Add to history
            addToHistory(q)
            
        } catch (e: Exception) {
            // Exceptions from await or the cache save land here, and the term is then not added to
            // history. A search cancelled by a newer query is no error.
            if (e is CancellationException) throw e
            _error.value = e.message
            _isLoading.value = false
        }
    }

    suspend fun getVideoPlaybackUrl(videoId: String): Result<String> {
        return repository.getVideoPlaybackUrl(videoId)
    }

    fun addToHistory(term: String) {
        if (term.isBlank()) return
        // Moves the term to the front without duplicating it, e.g. history [a, b, c] plus b gives
        // [b, a, c].
        val current = listOf(term) + _history.value.filter { it != term }
        // Drops the oldest entries beyond 10.
        _history.value = current.take(10) // Keep last 10
    }

    fun removeHistory(term: String) {
        _history.value = _history.value.filter { it != term }
    }
}
