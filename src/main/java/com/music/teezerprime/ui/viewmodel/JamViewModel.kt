/*
 * Runs a shared listening session between the UI, a JamRepository backend and an optional
 * PlayerManager. Creating or joining first ensures sign-in through the repository, then records
 * the session id, puts the player in host or guest mode and starts one realtime listener. Each
 * listener callback publishes the raw snapshot and its track maps as StateFlows and may push the
 * tracks into the player queue. setPlayerManager should come before creating or joining, because
 * every player step is skipped while it is null. leaveJam undoes the listener, player and flow
 * state, and runs again when the view model is cleared.
 */
package com.music.teezerprime.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ValueEventListener
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.repository.JamRepository
import com.music.teezerprime.player.PlayerManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class JamViewModel(private val repo: JamRepository = JamRepository()
) : ViewModel() {
    /**
     * Null until setPlayerManager is called; every use goes through a safe call, so session calls
     * still complete without a player.
     */
    private var playerManager: PlayerManager? = null
    private var sessionListener: ValueEventListener? = null
    /**
     * Kept beside the listener because removeObserver needs the session the listener was
     * registered on.
     */
    private var observedSessionId: String? = null
    private val _sessionId = MutableStateFlow<String?>(null)
    val sessionId: StateFlow<String?> = _sessionId
    private val _isSignedIn = MutableStateFlow(false)
    val isSignedIn: StateFlow<Boolean> = _isSignedIn
    private val _sessionSnapshot = MutableStateFlow<DataSnapshot?>(null)
    val sessionSnapshot: StateFlow<DataSnapshot?> = _sessionSnapshot
    private val _tracks = MutableStateFlow<List<Map<String, Any?>>>(emptyList())
    val tracks: StateFlow<List<Map<String, Any?>>> = _tracks

    fun setPlayerManager(manager: PlayerManager) {
        playerManager = manager
    }

    fun signInAndCreateSession(userId: Long, userName: String, sessionName: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val authResult = repo.ensureSessionSignIn()
            if (authResult.isFailure) {
                onResult(false, authResult.exceptionOrNull()?.message)
                return@launch
            }
            _isSignedIn.value = true

            // The host's current queue seeds the new session; with no player it starts with an
            // empty list.
            val currentQueue = playerManager?.playerState?.value?.queue ?: emptyList()
            val result = repo.createSession(userId, userName, sessionName, currentQueue)
            if (result.isSuccess) {
                val id = result.getOrNull()!!
                _sessionId.value = id
                playerManager?.startJamHost(id)
                observeSession(id)
                onResult(true, id)
            } else {
                onResult(false, result.exceptionOrNull()?.message)
            }
        }
    }

    fun joinSession(userId: Long, userName: String, sessionId: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val authResult = repo.ensureSessionSignIn()
            if (authResult.isFailure) {
                onResult(false, authResult.exceptionOrNull()?.message)
                return@launch
            }
            _isSignedIn.value = true

            val result = repo.joinSession(sessionId, userId, userName)
            if (result.isSuccess) {
                _sessionId.value = sessionId
                playerManager?.joinJamAsGuest(sessionId)
                observeSession(sessionId)
                // Unlike creation, no id is passed back, since the caller supplied it.
                onResult(true, null)
            } else {
                onResult(false, result.exceptionOrNull()?.message)
            }
        }
    }

    private fun observeSession(sessionId: String) {
        // Drops any earlier listener, under the session it was registered on, before registering a
        // new one, so only one callback writes the session flows.
        sessionListener?.let { listener -> observedSessionId?.let { repo.removeObserver(it, listener) } }
        observedSessionId = sessionId
        sessionListener = repo.observeSession(sessionId) { snapshot ->
            _sessionSnapshot.value = snapshot

            val tracksSnap = snapshot.child("tracks")
            // Children whose value is not a map are skipped, so the list can be shorter than the
            // node's child count.
            val trackList = tracksSnap.children.mapNotNull { child ->
                @Suppress("UNCHECKED_CAST")
                child.value as? Map<String, Any?>
            }
            _tracks.value = trackList

            // Both create and join set _sessionId before observeSession, so while a session is
            // active this holds and every snapshot reaches syncQueueToPlayer.
            if (playerManager?.playerState?.value?.currentTrack == null || _sessionId.value != null) {
                syncQueueToPlayer(trackList)
            }
        }
    }

    private fun syncQueueToPlayer(firebaseTracks: List<Map<String, Any?>>) {
        // Missing or mistyped fields fall back to defaults: trackId 0, empty title and cover, and
        // one Artist with id 0 named "Unknown". Firebase returns whole numbers as Long, which the
        // trackId cast expects.
        val tracks = firebaseTracks.map { map ->
            Track(
                trackId = (map["trackId"] as? Long) ?: 0L,
                trackTitle = (map["trackTitle"] as? String) ?: "",
                artist = listOf(Artist(id = 0, name = (map["artistName"] as? String) ?: "Unknown")),
                trackCover = (map["trackCover"] as? String) ?: ""
            )
        }
        // Handed to the player only when the ordered ids differ, as the guest side does: the
        // host's replaceQueue writes the tracks node back, which would otherwise loop.
        val player = playerManager ?: return
        // Only ids and their order are compared. For example, a queue of ids 5, 7 against session
        // ids 5, 7 makes no call, while 5, 7, 9 replaces the queue. A title change alone does not.
        if (tracks.map { it.trackId } != player.playerState.value.queue.map { it.trackId }) {
            player.replaceQueue(tracks)
        }
    }

    fun addTrack(track: Map<String, Any?>, onResult: (Boolean, String?) -> Unit) {
        // Read before launching, so the track goes to the session that is active at call time.
        val sid = _sessionId.value
        if (sid == null) {
            onResult(false, "No active session")
            return
        }
        viewModelScope.launch {
            // Null values are dropped: the session stores only present fields.
            @Suppress("UNCHECKED_CAST")
            val result = repo.addTrackToSession(sid, track.filterValues { it != null } as Map<String, Any>)
            if (result.isSuccess) onResult(true, null)
            else onResult(false, result.exceptionOrNull()?.message)
        }
    }

    fun leaveJam() {
        // Does nothing when no session is active.
        val sid = _sessionId.value ?: return
        sessionListener?.let { repo.removeObserver(sid, it) }
        sessionListener = null
        observedSessionId = null
        playerManager?.leaveJam()
        _sessionId.value = null
        _sessionSnapshot.value = null
        _tracks.value = emptyList()
    }

    override fun onCleared() {
        // Keeps the listener and the player's jam state from outliving the view model.
        leaveJam()
        super.onCleared()
    }
}
