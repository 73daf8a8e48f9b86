/*
 * Creates, joins and syncs shared listening sessions stored under "sessions" in a Firebase
 * Realtime Database, each keyed by a generated push key. Most writes wrap the Firebase task
 * callback in suspendCancellableCoroutine, so callers can await them and get a Result back.
 * updateTracks and updatePlaybackState do not wait, and they return once the write is issued.
 * createSession writes the whole session node first and then records the host through joinSession.
 * observeSession returns the listener it registers, and that listener must be passed to
 * removeObserver to stop updates.
 */
package com.music.teezerprime.data.repository

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.music.teezerprime.data.model.Track
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class JamRepository {
    private val DATABASE_URL = "https://jam-sessions-db.example/"

    /**
     * The getter calls getInstance on every access, so each method looks up the instance for this
     * URL instead of holding a field.
     */
    private val db: FirebaseDatabase
        get() = FirebaseDatabase.getInstance(DATABASE_URL)

    /**
     * Ensures that there is a valid Firebase user (Anonymous) for session creation.
     */
    suspend fun ensureSessionSignIn(): Result<Unit> = suspendCancellableCoroutine { cont ->
        // Always use the default Firebase Auth instance (linked to default app)
        val firebaseAuth = FirebaseAuth.getInstance()
        
        // Any already signed-in user counts here, not only an anonymous one, and the coroutine
        // resumes at once with no network call.
        if (firebaseAuth.currentUser != null) {
            cont.resume(Result.success(Unit))
            return@suspendCancellableCoroutine
        }

        // Both branches resume with a Result rather than throwing, so callers check isSuccess and
        // never need a try/catch.
        firebaseAuth.signInAnonymously()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    cont.resume(Result.success(Unit))
                } else {
                    cont.resume(Result.failure(task.exception ?: Exception("Anonymous sign-in failed")))
                }
            }
    }

    /**
     * Creates a new session in Firebase and returns the session ID.
     */
    suspend fun createSession(
        hostUserId: Long,
        hostName: String,
        sessionName: String,
        initialTracks: List<Track>
    ): Result<String> {
        return try {
            val newSessionRef = db.getReference("sessions").push()
            // push() makes the key on the client. A null key returns failure before anything is
            // written.
            val sessionId = newSessionRef.key ?: return Result.failure(Exception("Failed to create session key"))

            // Each Track is flattened to four fields. The cover uses the album cover first, then
            // trackCover, then an empty string, so a track with no album and trackCover "x" stores
            // "x". The artist is the first artist's name or "Unknown".
            val tracksMap = initialTracks.map { track ->
                val coverUri = track.album?.coverAlbum ?: track.trackCover ?: ""
                val artName = track.artist?.firstOrNull()?.name ?: "Unknown"
                mapOf(
                    "trackId" to track.trackId,
                    "trackTitle" to track.trackTitle,
                    "trackCover" to coverUri,
                    "artistName" to artName
                )
            }

            // Playback starts paused at position 0 on the first track. An empty track list stores
            // trackId 0. The server fills in ServerValue.TIMESTAMP when it writes the node.
            val sessionData = mapOf(
                "hostId" to hostUserId,
                "hostName" to hostName,
                "name" to sessionName,
                "status" to "active",
                "createdAt" to ServerValue.TIMESTAMP,
                "tracks" to tracksMap,
                "playback" to mapOf(
                    "trackId" to (initialTracks.firstOrNull()?.trackId ?: 0L),
                    "isPlaying" to false,
                    "position" to 0L,
                    "lastUpdate" to ServerValue.TIMESTAMP
                )
            )

            // This suspends until the write completes. A failure is thrown here and turned into
            // Result.failure by the catch below.
            suspendCancellableCoroutine<Unit> { cont ->
                newSessionRef.setValue(sessionData).addOnCompleteListener {
                    if (it.isSuccessful) cont.resume(Unit)
                    else cont.resumeWithException(it.exception ?: Exception("Failed to write session"))
                }
            }
            
            // The Result of joinSession is ignored, so a failed host participant write still
            // returns success with the session id.
            joinSession(sessionId, hostUserId, hostName)
            
            Result.success(sessionId)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun joinSession(sessionId: String, userId: Long, userName: String): Result<Unit> {
        return try {
            // Participants are keyed by the userId string, so joining again with the same id
            // overwrites name and joinedAt instead of adding a second entry.
            val participantRef = db.getReference("sessions").child(sessionId).child("participants").child(userId.toString())
            val participantData = mapOf(
                "name" to userName,
                "joinedAt" to ServerValue.TIMESTAMP
            )

            suspendCancellableCoroutine<Unit> { cont ->
                participantRef.setValue(participantData).addOnCompleteListener {
                    if (it.isSuccessful) cont.resume(Unit)
                    else cont.resumeWithException(it.exception ?: Exception("Failed to join session"))
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun addTrackToSession(sessionId: String, track: Map<String, Any>): Result<Unit> {
        return try {
            // Each call adds a child under a new generated key. updateTracks later replaces the
            // whole tracks node, including these entries.
            val tracksRef = db.getReference("sessions").child(sessionId).child("tracks").push()
            suspendCancellableCoroutine<Unit> { cont ->
                tracksRef.setValue(track).addOnCompleteListener {
                    if (it.isSuccessful) cont.resume(Unit)
                    else cont.resumeWithException(it.exception ?: Exception("Failed to add track"))
                }
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun updateTracks(sessionId: String, tracks: List<Track>) {
        try {
            val tracksMap = tracks.map { track ->
                val coverUri = track.album?.coverAlbum ?: track.trackCover ?: ""
                val artName = track.artist?.firstOrNull()?.name ?: "Unknown"
                mapOf(
                    "trackId" to track.trackId,
                    "trackTitle" to track.trackTitle,
                    "trackCover" to coverUri,
                    "artistName" to artName
                )
            }
            // setValue replaces the whole tracks list and is not awaited. Only exceptions thrown
            // while issuing the call reach the catch and the log.
            db.getReference("sessions").child(sessionId).child("tracks").setValue(tracksMap)
        } catch (e: Exception) {
            Log.e("JamRepository", "Error updating tracks", e)
        }
    }

    suspend fun updatePlaybackState(sessionId: String, trackId: Long, isPlaying: Boolean, position: Long) {
        try {
            val playbackRef = db.getReference("sessions").child(sessionId).child("playback")
            // updateChildren changes only these four keys and leaves any other children of
            // playback in place. The write is not awaited.
            playbackRef.updateChildren(mapOf(
                "trackId" to trackId,
                "isPlaying" to isPlaying,
                "position" to position,
                "lastUpdate" to ServerValue.TIMESTAMP
            ))
        } catch (e: Exception) {
            // Playback sync errors are ignored
        }
    }

    fun observeSession(sessionId: String, onUpdate: (DataSnapshot) -> Unit): ValueEventListener {
        val sessionRef = db.getReference("sessions").child(sessionId)
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing or deleted session node produces no callback.
                if (snapshot.exists()) onUpdate(snapshot)
            }
            // Cancellation errors, such as a denied read, are dropped without any callback.
            override fun onCancelled(error: DatabaseError) {}
        }
        sessionRef.addValueEventListener(listener)
        // The caller has to keep this object, because removeObserver needs the same listener to
        // detach it.
        return listener
    }

    fun removeObserver(sessionId: String, listener: ValueEventListener) {
        // Pass the same sessionId used in observeSession, so the reference points at the path the
        // listener was added to.
        db.getReference("sessions").child(sessionId).removeEventListener(listener)
    }
}
