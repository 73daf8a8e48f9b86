/*
 * Exposes artist screen state as a StateFlow, built from the repository and extended with a French
 * Wikipedia intro. loadArtist publishes the details and follow status, then starts a separate bio
 * fetch that later changes only the bio field. toggleFollow sets isFollowed from the server's
 * reply. Every write goes through copy on the shared _uiState, so each update keeps the other
 * fields.
 */
package com.music.teezerprime.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.constants.ServerSettings
import com.music.teezerprime.data.repository.MusicRepository
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ArtistViewModel(private val repository: MusicRepository = MusicRepository()) : ViewModel() {

    private val _uiState = MutableStateFlow(ArtistUiState())
    val uiState: StateFlow<ArtistUiState> = _uiState

    fun loadArtist(artistId: Long, userId: Long) {
        viewModelScope.launch {
            // Only isLoading changes here; data, error and bio from a previous load stay in place
            // until they are replaced.
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                val result = repository.getArtistDetails(artistId, userId)
                // Each successful load takes isFollowed from the server's artist; toggleFollow then
                // changes it.
                result.onSuccess { response ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        artistData = response,
                        isFollowed = response.artist?.isFollowed == true
                    )
                    // Fetch bio from Wikipedia
                    response.artist?.name?.let { name ->
                        fetchWikipediaBio(name)
                    }
                }.onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        error = error.message
                    )
                }
            } catch (e: Exception) {
                // Covers exceptions thrown outside the returned Result, giving the same state as
                // onFailure: loading off and the message set.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    /**
     * Arguments are userId then artistId, the reverse of loadArtist. Only a successful call
     * changes isFollowed: a returned 1 means followed and any other value means unfollowed. On
     * failure the flag stays as it was.
     */
    fun toggleFollow(userId: Long, artistId: Long) {
        viewModelScope.launch {
            val result = repository.followArtist(userId, artistId)
            result.onSuccess { followState ->
                _uiState.value = _uiState.value.copy(isFollowed = followState == 1)
            }
        }
    }

    /**
     * Runs in its own coroutine, so the artist details are already published before the bio
     * arrives; any failure leaves bio untouched.
     */
    private fun fetchWikipediaBio(artistName: String) {
        viewModelScope.launch {
            try {
                val bio = withContext(Dispatchers.IO) {
                    val encodedName = URLEncoder.encode(artistName, "UTF-8")
                    val url = URL(ServerSettings.url("https://fr.wikipedia.org/w/api.php?action=query&prop=extracts&exintro&explaintext&titles=$encodedName&format=json&origin=*"))
                    val jsonString = url.readText()
                    val json = JSONObject(jsonString)
                    val pages = json.getJSONObject("query").getJSONObject("pages")
                    // Only the first entry under pages is read, since the query asks for a single
                    // title.
                    val pageKey = pages.keys().next()
                    val page = pages.getJSONObject(pageKey)
                    val extract = page.optString("extract", "")
                    // An empty or absent extract becomes null, so the UI gets no bio rather than a
                    // blank one.
                    if (extract.isNotEmpty()) extract else null
                }
                // A null result here overwrites any bio left from an earlier artist.
                _uiState.value = _uiState.value.copy(bio = bio)
            } catch (e: Exception) {
                // Bio unavailable, silently ignore
            }
        }
    }

    suspend fun getVideoPlaybackUrl(videoId: String): Result<String> = repository.getVideoPlaybackUrl(videoId)
}
