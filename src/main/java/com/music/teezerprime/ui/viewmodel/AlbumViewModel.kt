/*
 * Holds one album screen's state in a single StateFlow, and every method updates it by copying the
 * current value. From construction on, a Room flow keeps the set of downloaded track ids current.
 * loadAlbum fills the album and its track list from MusicRepository. downloadAlbum hands each
 * loaded track to TeezerDownloadManager, so it does nothing until a load has succeeded.
 * toggleFavorite sets the flag only from the server's answer.
 */
package com.music.teezerprime.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackAlbumPage
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.utils.offline.TeezerDownloadManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Holds one album screen's state: the album and its tracks from data_album.php, its favourite flag
 * and which of its tracks are downloaded.
 */
class AlbumViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MusicRepository()
    private val offlineDao = AppDatabase.getDatabase(application).offlineTrackDao()

    private val _uiState = MutableStateFlow(AlbumUiState())
    val uiState: StateFlow<AlbumUiState> = _uiState

    init {
        viewModelScope.launch {
            // Each emission replaces the whole set of downloaded ids, so deleted downloads drop
            // out too.
            offlineDao.getAllOfflineTracks().collectLatest { tracks ->
                _uiState.value = _uiState.value.copy(downloadedTrackIds = tracks.map { it.trackId }.toSet())
            }
        }
    }

    /**
     * A failure keeps the album and tracks of an earlier successful load and stores only the
     * exception's message, which may itself be null.
     */
    fun loadAlbum(albumId: Long, userId: Long) {
        viewModelScope.launch {
            // Clears any previous error so a retry starts clean.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            // A missing tracks object or data list gives an empty track list, and an isFavorite of
            // null counts as false.
            repository.getAlbumTracks(albumId, userId).onSuccess { album ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    album = album,
                    tracks = album.tracks?.data ?: emptyList(),
                    isFavorite = album.isFavorite == true
                )
            }.onFailure { e ->
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun toggleFavorite(userId: Long, albumId: Long) {
        viewModelScope.launch {
            // A status of 1 means favourite; on failure the flag is left as it was.
            repository.toggleAlbumFavorite(userId, albumId).onSuccess { status ->
                _uiState.value = _uiState.value.copy(isFavorite = status == 1)
            }
        }
    }

    /**
     * The context is only used to build the download manager. The work runs in viewModelScope, so
     * clearing the view model cancels the tracks not yet handed over.
     */
    fun downloadAlbum(context: Context) {
        // The tracks are captured before launching; without an album or tracks nothing starts.
        val album = _uiState.value.album ?: return
        val currentTracks = _uiState.value.tracks
        if (currentTracks.isEmpty()) return

        val downloadManager = TeezerDownloadManager(context)
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isDownloadingAlbum = true)
            // Tracks download one after another; each carries the album, so the album row is
            // saved with the first one.
            currentTracks.forEach { track ->
                downloadManager.downloadTrack(track.toOfflineSource(album))
            }
            // Reached once the loop has handed over every track. downloadTrack's outcome is not
            // looked at, so the flag clears whatever each download did.
            _uiState.value = _uiState.value.copy(isDownloadingAlbum = false)
        }
    }

    /**
     * Rebuilds the Track that the download manager takes from an album-page track. Artists come
     * from the track's contributors, or from the album's when the track's are null; an empty list
     * does not fall back. The track artists keep pictureXl but the album's own artist list does
     * not. A null title becomes an empty string, and the cover is always the album's.
     */
    private fun TrackAlbumPage.toOfflineSource(album: AlbumPage): Track {
        val artists = (contributors ?: album.contributors)?.map { Artist(id = it.id, name = it.name, pictureXl = it.pictureXl) }
        return Track(
            trackId = id,
            trackTitle = title ?: "",
            artist = artists,
            trackCover = album.cover,
            duration = duration,
            previewUrl = preview,
            album = Album(
                albumId = album.id,
                albumTitle = album.title,
                coverAlbum = album.cover,
                artist = album.contributors?.map { Artist(id = it.id, name = it.name) },
                releaseDate = album.releaseDate
            )
        )
    }
}
