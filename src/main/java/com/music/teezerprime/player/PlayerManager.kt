/*
 * Wraps a media3 MediaController connected to PlayerService and mirrors its state into the shared
 * PlayerStateManager, which the UI reads through playerState. Public playback and queue commands
 * act on the controller first, then update the shared queue and index, then persist through
 * saveState to a local store and, for a logged-in user, to a remote session. Controller callbacks
 * drive listen-time tracking, palette colour extraction and the endless-playback fetch of
 * recommendations once the last queue item is reached. A Jam host broadcasts its queue and
 * playback to a session, while a guest observes that session and seeks, plays or pauses to match
 * it. Until the asynchronous connection started in init completes, every controller call is
 * skipped by its safe call, so commands issued earlier change only the shared state.
 */
package com.music.teezerprime.player

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import androidx.core.graphics.drawable.toBitmap
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.palette.graphics.Palette
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.common.util.concurrent.MoreExecutors
import com.google.firebase.database.ValueEventListener
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.repository.JamRepository
import com.music.teezerprime.data.repository.MusicRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow

/**
 * Construction starts connecting to the service right away.
 */
class PlayerManager(private val context: Context) {

    private val repository = MusicRepository()
    private val jamRepository = JamRepository()
    /**
     * Null until the future built in initializeController completes, and stays null if that
     * connection fails.
     */
    private var mediaController: MediaController? = null
    /**
     * The main dispatcher keeps controller calls and the flags below on one thread. SupervisorJob
     * lets one failing child coroutine fail without cancelling the others or the position polling
     * loop.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val stateRepository = PlayerStateRepository(context)
    private val firebaseSessionManager = FirebaseSessionManager()

    /**
     * Blocks a second recommendation request while one is in flight. It is set before the request
     * is launched and cleared in a finally block.
     */
    private var isFetchingRecommendations = false
    /**
     * Set once the current track has counted as a listen, so pausing and resuming the same track
     * doesn't record it again. resetListenTime clears it on each item transition.
     */
    private var currentTrackListened = false
    /**
     * The pending 30 s timer. A pause cancels it and a resume starts a fresh one, so a listen
     * needs 30 s of unbroken playback.
     */
    private var listenTimeJob: Job? = null

    // User ID for tracking
    private var userId: Long = 0

    private val artworkCache: MutableMap<String, Bitmap> = mutableMapOf()

    // Jam State
    private var jamSessionId: String? = null
    /**
     * True only after startJamHost. joinJamAsGuest and leaveJam set it to false, and every
     * broadcast checks it together with a non-null session id.
     */
    private var isJamHost = false
    /**
     * Only a guest sets this, and leaveJam uses it to remove the observer.
     */
    private var jamListener: ValueEventListener? = null

    /**
     * Reads from the shared PlayerStateManager, so every PlayerManager instance sees and writes
     * the same state.
     */
    val playerState: StateFlow<PlayerState> = PlayerStateManager.playerState

    init {
        // The controller listener and the polling loop are only attached once the connection below
        // completes.
        initializeController()
    }

    private fun initializeController() {
        // The token names PlayerService in this app, so the controller connects to that service's
        // media session.
        val sessionToken = SessionToken(
            context,
            ComponentName(context, PlayerService::class.java)
        )
        val controllerFuture = MediaController.Builder(context, sessionToken).buildAsync()
        // The callback runs when the future completes, so get() returns without blocking. A failed
        // connection throws into the catch below, leaving mediaController null.
        controllerFuture.addListener({
            try {
                mediaController = controllerFuture.get()
                Log.d("PlayerManager", "MediaController initialized")

                // Load persisted state on initialization
                loadState()

                // Add listener to sync player state
                mediaController?.addListener(object : Player.Listener {
                    // Only buffering and ready change the loading flag. Idle and ended leave it as
                    // it was.
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_BUFFERING -> PlayerStateManager.setIsLoading(true)
                            Player.STATE_READY -> PlayerStateManager.setIsLoading(false)
                        }
                    }

                    // Fires for play and pause from any controller, not just this class, so
                    // persistence and the Jam broadcast also happen here.
                    override fun onIsPlayingChanged(isPlaying: Boolean) {
                        PlayerStateManager.setIsPlaying(isPlaying)
                        handleListenTime(isPlaying)

                        // Sync to Jam if host
                        if (isJamHost && jamSessionId != null) {
                            updateJamPlayback()
                        }

                        saveState()
                    }

                    // Launched because updateCurrentTrackFromPlayer suspends. The timer is reset
                    // before handleListenTime so the new track starts with its listen flag
                    // cleared.
                    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                        scope.launch {
                            resetListenTime()
                            // A track that follows without a pause starts its own 30 s timer here.
                            handleListenTime(mediaController?.isPlaying == true)
                            updateCurrentTrackFromPlayer()

                            // Sync to Jam if host
                            if (isJamHost && jamSessionId != null) {
                                updateJamPlayback()
                            }

                            saveState()
                        }
                    }
                })

                // Update position periodically
                scope.launch {
                    // Runs for as long as the scope lives. Because it polls only while playing, a
                    // Jam host sends one playback update per second during playback.
                    while (isActive) {
                        mediaController?.let {
                            if (it.isPlaying) {
                                PlayerStateManager.setPosition(it.currentPosition)
                                PlayerStateManager.setDuration(it.duration)

                                // Broadcast position to Jam if host
                                if (isJamHost && jamSessionId != null) {
                                    updateJamPlayback()
                                }
                            }
                        }
                        // One-second poll interval. The shown position therefore lags by up to a
                        // second.
                        delay(1000)
                    }
                }
            } catch (e: Exception) {
                Log.e("PlayerManager", "Error initializing controller", e)
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * A repeated id is ignored. When the id changes and the shared queue is empty, the remote
     * session is fetched; an id of 0 or less makes restoreFirebaseSession return at once.
     */
    fun setUserId(id: Long) {
        if (userId != id) {
            userId = id
            // If user just logged in and player is empty, try to restore session
            if (playerState.value.queue.isEmpty()) {
                restoreFirebaseSession()
            }
        }
    }

    /**
     * Example: play at 0 s and pause at 20 s, which cancels the timer. Resuming at 25 s starts a
     * new 30 s timer, so the listen is recorded at 55 s. With no logged-in user the flag stays
     * false, so a later resume tries again.
     */
    private fun handleListenTime(isPlaying: Boolean) {
        if (isPlaying && !currentTrackListened) {
            listenTimeJob = scope.launch {
                delay(30_000) // 30 seconds
                val currentTrack = PlayerStateManager.currentTrack
                val source = PlayerStateManager.playbackSource
                // The track and source are read when the timer fires, not when it was started.
                if (currentTrack != null && userId > 0) {
                    repository.addRecentTrack(
                        userId,
                        currentTrack.trackId,
                        sourceId = source?.id,
                        sourceType = source?.type?.name?.lowercase()
                    )
                    currentTrackListened = true
                }
            }
        } else if (!isPlaying) {
            listenTimeJob?.cancel()
        }
    }

    private fun resetListenTime() {
        listenTimeJob?.cancel()
        currentTrackListened = false
    }

    /**
     * An empty queue plays the track alone. The start index is the first queue entry with the same
     * id, or 0 if there is none; for queue ids [5, 9, 9] and track 9, playback starts at index 1.
     * Shared state is set before the controller because the transition callback looks the track up
     * in the shared queue by the controller's index.
     */
    suspend fun playTrack(track: Track, queue: List<Track> = emptyList(), source: PlaybackSource? = null) {
        PlayerStateManager.setIsLoading(true)
        try {
            val tracksToPlay = if (queue.isEmpty()) listOf(track) else queue
            val mediaItems = tracksToPlay.map { createMediaItem(it) }
            val startIndex = tracksToPlay.indexOfFirst { it.trackId == track.trackId }.coerceAtLeast(0)

            PlayerStateManager.setPlaybackSource(source)
            PlayerStateManager.setQueue(tracksToPlay)
            PlayerStateManager.setCurrentIndex(startIndex)
            PlayerStateManager.setCurrentTrack(track)

            // Position 0 starts the chosen track from its beginning.
            mediaController?.setMediaItems(mediaItems, startIndex, 0L)
            mediaController?.prepare()
            mediaController?.play()

            // Extract dominant color
            // Use coverAlbum or trackCover as a fallback
            val artworkUrl = track.album?.coverAlbum ?: track.trackCover
            // Palette work runs in its own coroutine, so this call returns without waiting for the
            // image download.
            scope.launch {
                val colors = computePaletteColorsFromArtwork(artworkUrl)
                PlayerStateManager.setPaletteColors(colors.first, colors.second)
                PlayerStateManager.setDominantColor(colors.first)
            }

            saveState()

            // Sync to Jam if host
            if (isJamHost && jamSessionId != null) {
                // The host replaces the session's track list before sending playback state that
                // points at a track in it.
                jamRepository.updateTracks(jamSessionId!!, tracksToPlay)
                updateJamPlayback()
            }
        } catch (e: Exception) {
            Log.e("PlayerManager", "Error playing track", e)
            // Loading is cleared here only on failure. On success, the STATE_READY callback clears
            // it.
            PlayerStateManager.setIsLoading(false)
        }
    }

    /**
     * The media id is the track id as text. Video tracks stream their previewUrl, other tracks get
     * a URI built from the custom scheme and the track id. A missing artist falls back to a fixed
     * label, and missing covers to an empty artwork URI.
     */
    private fun createMediaItem(track: Track): MediaItem {
        val metadata = MediaMetadata.Builder()
            .setTitle(track.trackTitle)
            .setArtist(track.artist?.firstOrNull()?.name ?: "Unknown Artist")
            .setArtworkUri(Uri.parse(track.album?.coverAlbum ?: track.trackCover ?: ""))
            .build()

        return MediaItem.Builder()
            .setMediaId(track.trackId.toString())
            .setUri(Uri.parse(if (track.isVideo) track.previewUrl else "teezer://${track.trackId}"))
            .setMediaMetadata(metadata)
            .build()
    }

    /**
     * Returns (primary, secondary). Primary prefers the vibrant swatch, then the dominant one;
     * secondary prefers muted, then dark vibrant, then primary. A blank URL, a missing drawable or
     * any exception gives (null, null).
     */
    private suspend fun computePaletteColorsFromArtwork(artworkUrl: String?): Pair<Int?, Int?> {
        if (artworkUrl.isNullOrBlank()) return null to null
        return try {
            val loader = ImageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(artworkUrl)
                .allowHardware(false)
                .build()
            val drawable = loader.execute(request).drawable ?: return null to null
            val bmp = drawable.toBitmap()
            val palette = Palette.from(bmp).generate()
            val primary = palette.vibrantSwatch?.rgb
                ?: palette.dominantSwatch?.rgb
            val muted = palette.mutedSwatch?.rgb
                ?: palette.darkVibrantSwatch?.rgb
            primary to (muted ?: primary)
        } catch (e: Exception) {
            null to null
        }
    }

    /**
     * Maps the controller's index onto the shared queue. An index outside the queue, such as one
     * from a controller holding more items than the queue, leaves the state unchanged.
     */
    private suspend fun updateCurrentTrackFromPlayer() {
        val controller = mediaController ?: return
        val currentIndex = controller.currentMediaItemIndex
        val currentState = playerState.value

        if (currentIndex in 0 until currentState.queue.size) {
            val track = currentState.queue[currentIndex]
            PlayerStateManager.setCurrentIndex(currentIndex)
            PlayerStateManager.setCurrentTrack(track)
            // Polled only while playing: a track reached while paused shows its own progress.
            PlayerStateManager.setPosition(controller.currentPosition)
            PlayerStateManager.setDuration(controller.duration)

            // Extract dominant color
            // Use coverAlbum or trackCover as a fallback
            val artworkUrl = track.album?.coverAlbum ?: track.trackCover
            scope.launch {
                val colors = computePaletteColorsFromArtwork(artworkUrl)
                PlayerStateManager.setPaletteColors(colors.first, colors.second)
                PlayerStateManager.setDominantColor(colors.first)
            }

            // Endless Playback Check
            if (currentIndex == currentState.queue.lastIndex && !isFetchingRecommendations && !track.isVideo) {
                // Set before launching, so a second transition arriving before the coroutine runs
                // is blocked.
                isFetchingRecommendations = true
                scope.launch {
                    try {
                        val seedIds = currentState.queue.takeLast(5).map { it.trackId }
                        // With no user no request is sent, and the finally block still clears the
                        // flag.
                        if (seedIds.isNotEmpty() && userId > 0) {
                            // A failed result is ignored, so playback simply ends after the last
                            // item.
                            repository.getRecommendations(seedIds, userId).onSuccess { recs: List<Track> ->
                                if (recs.isNotEmpty()) {
                                    val newItems = recs.map { createMediaItem(it) }
                                    // Appended at the end of the controller's items, matching the
                                    // order added to the queue below.
                                    mediaController?.addMediaItems(newItems)
                                    // The new queue is the queue as it is now, edits made while
                                    // the request ran included, then the recommendations are
                                    // appended in the same order as the media items.
                                    val updatedQueue = playerState.value.queue.toMutableList()
                                    updatedQueue.addAll(recs)
                                    PlayerStateManager.setQueue(updatedQueue)
                                    saveState()

                                    // Sync queue to Jam
                                    if (isJamHost && jamSessionId != null) {
                                        jamRepository.updateTracks(jamSessionId!!, updatedQueue)
                                    }
                                }
                            }
                        }
                    } finally {
                        isFetchingRecommendations = false
                    }
                }
            }
        }
    }

    /**
     * Needs a current track and a logged-in user, otherwise nothing is sent. A repository result
     * of 1 marks the track as favourite, and any other value marks it as not favourite.
     */
    fun toggleCurrentTrackFavorite() {
        val currentTrack = PlayerStateManager.currentTrack ?: return
        if (userId <= 0) return

        scope.launch {
            val result = repository.toggleTrackFavorite(userId, currentTrack.trackId)
            if (result.isSuccess) {
                val newFavoriteState: Int = result.getOrThrow()
                val updatedTrack = currentTrack.copy(isFavorite = newFavoriteState == 1)
                PlayerStateManager.setCurrentTrack(updatedTrack)

                // Also update in queue if present
                val updatedQueue = playerState.value.queue.toMutableList()
                // Only the first queue entry with that id is replaced.
                val index = updatedQueue.indexOfFirst { it.trackId == currentTrack.trackId }
                if (index != -1) {
                    updatedQueue[index] = updatedTrack
                    PlayerStateManager.setQueue(updatedQueue)
                }

                saveState()
            }
        }
    }

    /**
     * Saves and broadcasts right away. onIsPlayingChanged does both again once the controller
     * reports the change.
     */
    fun pause() {
        mediaController?.pause()
        saveState()

        if (isJamHost && jamSessionId != null) {
            updateJamPlayback()
        }
    }

    fun resume() {
        mediaController?.play()
        saveState()

        if (isJamHost && jamSessionId != null) {
            updateJamPlayback()
        }
    }

    /**
     * The shared index and track follow later through onMediaItemTransition, which saves again.
     */
    fun next() {
        mediaController?.seekToNextMediaItem()
        saveState()
    }

    fun previous() {
        mediaController?.seekToPreviousMediaItem()
        saveState()
    }

    fun seekTo(position: Long) {
        mediaController?.seekTo(position)
        // The position is polled only while playing: a seek while paused sets it here.
        PlayerStateManager.setPosition(position)
        saveState()

        if (isJamHost && jamSessionId != null) {
            updateJamPlayback()
        }
    }

    fun seekToIndex(index: Int) {
        // Position 0 starts the chosen item from its beginning. The shared track follows through
        // onMediaItemTransition.
        mediaController?.seekTo(index, 0)
        saveState()
    }

    fun toggleRepeat() {
        // Cycles OFF to ALL to ONE and back to OFF. The controller mode is chosen from the shared
        // mode before toggleRepeatMode changes it, so this read must come first.
        val currentMode = playerState.value.repeatMode
        val nextCommand = when (currentMode) {
            RepeatMode.OFF -> Player.REPEAT_MODE_ALL
            RepeatMode.ALL -> Player.REPEAT_MODE_ONE
            RepeatMode.ONE -> Player.REPEAT_MODE_OFF
        }
        mediaController?.repeatMode = nextCommand
        PlayerStateManager.toggleRepeatMode()
        saveState()
    }

    fun toggleShuffle() {
        // Read before toggleShuffle flips the shared flag, so the controller gets the same new
        // value.
        val newShuffleState = !playerState.value.isShuffled
        mediaController?.shuffleModeEnabled = newShuffleState
        PlayerStateManager.toggleShuffle()
        saveState()
    }

    /**
     * Both indices must lie within the queue, or removeAt and add throw. Example: [A, B, C, D]
     * moved from 0 to 2 gives [B, C, D] after removal and [B, C, A, D] after insertion.
     */
    fun moveTrack(from: Int, to: Int) {
        mediaController?.moveMediaItem(from, to)
        val currentQueue = playerState.value.queue.toMutableList()
        val item = currentQueue.removeAt(from)
        currentQueue.add(to, item)
        PlayerStateManager.setQueue(currentQueue)
        // Re-read from the controller, because a move can change the playing item's index.
        mediaController?.let { PlayerStateManager.setCurrentIndex(it.currentMediaItemIndex) }
        saveState()

        if (isJamHost && jamSessionId != null) {
            scope.launch {
                // The captured copy is sent, so the session gets exactly this list.
                jamRepository.updateTracks(jamSessionId!!, currentQueue)
            }
        }
    }

    /**
     * The index must lie within the queue. The shared index is re-read because removing an item
     * before the playing one shifts it down by one.
     */
    fun removeTrack(index: Int) {
        mediaController?.removeMediaItem(index)
        val currentQueue = playerState.value.queue.toMutableList()
        currentQueue.removeAt(index)
        PlayerStateManager.setQueue(currentQueue)
        mediaController?.let { PlayerStateManager.setCurrentIndex(it.currentMediaItemIndex) }
        saveState()

        if (isJamHost && jamSessionId != null) {
            scope.launch {
                jamRepository.updateTracks(jamSessionId!!, currentQueue)
            }
        }
    }

    /**
     * The shared index and track are left as they were. Since the queue is now empty, saveState
     * skips saving, so the stored state keeps the last non-empty queue.
     */
    fun clearQueue() {
        mediaController?.clearMediaItems()
        PlayerStateManager.setQueue(emptyList())
        saveState()

        if (isJamHost && jamSessionId != null) {
            scope.launch {
                jamRepository.updateTracks(jamSessionId!!, emptyList())
            }
        }
    }

    /**
     * Adds the track at the end of both the controller and the shared queue.
     */
    fun addToQueue(track: Track) {
        val mediaItem = createMediaItem(track)
        mediaController?.addMediaItem(mediaItem)
        val currentQueue = playerState.value.queue.toMutableList()
        currentQueue.add(track)
        PlayerStateManager.setQueue(currentQueue)
        saveState()

        if (isJamHost && jamSessionId != null) {
            scope.launch {
                jamRepository.updateTracks(jamSessionId!!, currentQueue)
            }
        }
    }

    fun replaceQueue(tracks: List<Track>) {
        // The controller items and the shared queue are built from the same list, so they line up
        // one to one.
        val mediaItems = tracks.map { createMediaItem(it) }
        // Only the items are replaced; the current index and position are not changed here.
        mediaController?.setMediaItems(mediaItems, false)
        PlayerStateManager.setQueue(tracks)
        saveState()

        if (isJamHost && jamSessionId != null) {
            scope.launch {
                jamRepository.updateTracks(jamSessionId!!, tracks)
            }
        }
    }

    /**
     * Null until connected. Changes made directly on the returned player reach the shared state
     * only through the listeners attached at connection.
     */
    fun getRawPlayer(): Player? {
        return mediaController
    }

    fun release() {
        // State is saved before the scope is cancelled and before reset clears it; a Jam is left
        // so that its session no longer reaches this manager.
        saveState()
        leaveJam()
        scope.cancel()
        mediaController?.release()
        // After the scope is cancelled, methods here that launch coroutines start nothing.
        PlayerStateManager.reset()
    }

    // --- Jam Logic ---

    fun startJamHost(sessionId: String) {
        // The host attaches no observer; it only writes to the session.
        jamSessionId = sessionId
        isJamHost = true

        // Initial sync
        updateJamPlayback()
    }

    fun joinJamAsGuest(sessionId: String) {
        jamSessionId = sessionId
        isJamHost = false

        // Each session snapshot replaces the queue if its track ids differ, then aligns playback.
        jamListener = jamRepository.observeSession(sessionId) { snapshot ->
            // 1. Sync Tracks
            val tracksNode = snapshot.child("tracks")
            // Entries with a missing or zero trackId are dropped. The title and cover default to
            // empty text, and the artist to a placeholder with id 0.
            val newTracks = tracksNode.children.mapNotNull { ds ->
                val id = ds.child("trackId").getValue(Long::class.java) ?: 0L
                if (id == 0L) return@mapNotNull null
                Track(
                    trackId = id,
                    trackTitle = ds.child("trackTitle").getValue(String::class.java) ?: "",
                    trackCover = ds.child("trackCover").getValue(String::class.java) ?: "",
                    artist = listOf(
                        Artist(
                            name = ds.child("artistName").getValue(String::class.java) ?: "Unknown",
                            id = 0
                        )
                    )
                )
            }

            // Only update if queues are actually different to avoid breaking local playback
            val currentIds = newTracks.map { it.trackId }
            val localIds = playerState.value.queue.map { it.trackId }
            // Compared by ids only, so a change in title or cover alone doesn't reload the
            // controller. Example: local [1, 2, 3] against session [1, 2, 3, 4] differ, so the
            // items are replaced and syncWithJam then positions playback.
            if (currentIds != localIds) {
                PlayerStateManager.setQueue(newTracks)
                val mediaItems = newTracks.map { createMediaItem(it) }
                mediaController?.setMediaItems(mediaItems)
            }

            // 2. Sync Playback
            val playbackNode = snapshot.child("playback")
            // Missing playback fields default to 0 or false.
            val trackId = playbackNode.child("trackId").getValue(Long::class.java) ?: 0L
            val isPlaying = playbackNode.child("isPlaying").getValue(Boolean::class.java) ?: false
            val position = playbackNode.child("position").getValue(Long::class.java) ?: 0L

            syncWithJam(trackId, isPlaying, position)
        }
    }

    /**
     * Returns at once for a host. A different, non-zero track id seeks to that track's first queue
     * index at the given position; an id absent from the queue leaves the position alone. For the
     * same track, with host position 12 500 ms, a local 10 000 ms stays put, while a host position
     * of 13 500 ms causes a seek.
     */
    private fun syncWithJam(trackId: Long, isPlaying: Boolean, position: Long) {
        if (isJamHost) return

        scope.launch {
            // Seek to track if different
            val currentTrack = PlayerStateManager.currentTrack
            if (currentTrack?.trackId != trackId && trackId != 0L) {
                val queue = playerState.value.queue
                val index = queue.indexOfFirst { it.trackId == trackId }
                if (index >= 0) {
                    mediaController?.seekTo(index, position)
                    PlayerStateManager.setCurrentIndex(index)
                    PlayerStateManager.setCurrentTrack(playerState.value.queue[index])
                }
            } else {
                // Check position sync (allow 3 second drift before seeking)
                val currentPos = mediaController?.currentPosition ?: 0L
                if (Math.abs(currentPos - position) > 3000) {
                    mediaController?.seekTo(position)
                }
            }

            // Match Play/Pause
            if (isPlaying) {
                mediaController?.play()
            } else {
                mediaController?.pause()
            }
        }
    }

    /**
     * Values are read before launching, so the session gets this moment's state. With no current
     * track or no controller it sends 0, false and 0.
     */
    private fun updateJamPlayback() {
        val sessionId = jamSessionId ?: return
        val trackId = PlayerStateManager.currentTrack?.trackId ?: 0L
        val isPlaying = mediaController?.isPlaying ?: false
        val position = mediaController?.currentPosition ?: 0L

        scope.launch {
            jamRepository.updatePlaybackState(sessionId, trackId, isPlaying, position)
        }
    }

    /**
     * Removes the observer only if a guest set one. With no Jam active, it only resets fields that
     * already hold null and false.
     */
    fun leaveJam() {
        jamListener?.let {
            jamSessionId?.let { sessionId ->
                jamRepository.removeObserver(sessionId, it)
            }
        }
        jamSessionId = null
        isJamHost = false
    }

    // --- Persistence Logic ---

    private fun loadState() {
        // Runs once after the controller connects. The saved state replaces the shared state
        // whole, and isPlaying is then corrected from the controller.
        val savedState = stateRepository.loadState()
        if (savedState != null) {
            PlayerStateManager.updateState { savedState }

            // For local restore, set up the media items
            mediaController?.let { controller ->
                val mediaItems = savedState.queue.map { createMediaItem(it) }
                // Restores the saved index and position without starting playback.
                controller.setMediaItems(mediaItems, savedState.currentIndex, savedState.position)
                controller.prepare()
                // Don't auto-play on launch
                PlayerStateManager.setIsPlaying(controller.isPlaying)
            }
        }
    }

    /**
     * Replaces the shared state before the controller is ready, then waits up to 50 × 100 ms = 5 s
     * for the connection. If the controller is still null, only the shared state changes. Unlike
     * loadState, this plays if the saved session was playing.
     */
    fun restoreFirebaseSession() {
        if (userId <= 0) return

        scope.launch {
            val session = firebaseSessionManager.getSession(userId)
            if (session != null && session.queue.isNotEmpty()) {
                // Update manager
                PlayerStateManager.updateState { session }

                // Wait for the controller to be ready (up to 50 retries)
                var retries = 0
                while (mediaController == null && retries < 50) {
                    delay(100)
                    retries++
                }

                mediaController?.let { controller ->
                    val mediaItems = session.queue.map { createMediaItem(it) }
                    controller.setMediaItems(mediaItems, session.currentIndex, session.position)
                    controller.prepare()
                    if (session.isPlaying) {
                        controller.play()
                    }
                }
            }
        }
    }

    /**
     * Nothing is saved while the queue is empty, so an empty player never overwrites a stored
     * session. A local save happens whenever the queue has items, and a remote save only when
     * userId > 0.
     */
    private fun saveState() {
        val state = playerState.value
        if (state.queue.isNotEmpty()) {
            stateRepository.saveState(state)

            // Also sync to Firebase if logged in
            if (userId > 0) {
                firebaseSessionManager.saveSession(userId, state)
            }
        }
    }
}
