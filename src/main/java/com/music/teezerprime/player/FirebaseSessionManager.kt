/*
 * Stores and restores a user's playback state in Firebase Realtime Database under users, then the
 * user id, then playback_session. saveSession writes the index, position, play flag, queue and a
 * write time without waiting for the result, and only failures are logged. getSession suspends
 * until that same node is read, then rebuilds a PlayerState from it. For ids of zero or below,
 * save does nothing and load returns null.
 */
package com.music.teezerprime.player

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.music.teezerprime.data.model.Track
import kotlinx.coroutines.tasks.await

class FirebaseSessionManager {
    private val DATABASE_URL = "https://music-session-db.example/"
    private val database: DatabaseReference = FirebaseDatabase.getInstance(DATABASE_URL).reference

    fun saveSession(userId: Long, state: PlayerState) {
        if (userId <= 0) return
        
        // These keys must match the child names that getSession reads back.
        val sessionData = mapOf(
            "currentIndex" to state.currentIndex,
            "position" to state.position,
            "isPlaying" to state.isPlaying,
            "queue" to state.queue,
            "timestamp" to System.currentTimeMillis()
        )
        
        database.child("users")
            .child(userId.toString())
            .child("playback_session")
            .setValue(sessionData)
            .addOnFailureListener { e ->
                Log.e("FirebaseSession", "Error saving session", e)
            }
    }

    suspend fun getSession(userId: Long): PlayerState? {
        if (userId <= 0) return null
        
        return try {
            val snapshot: DataSnapshot = database.child("users")
                .child(userId.toString())
                .child("playback_session")
                .get()
                .await()
            
            if (snapshot.exists()) {
                // Absent fields fall back to index 0, position 0 and paused.
                val currentIndex = snapshot.child("currentIndex").getValue(Int::class.java) ?: 0
                val position = snapshot.child("position").getValue(Long::class.java) ?: 0L
                val isPlaying = snapshot.child("isPlaying").getValue(Boolean::class.java) ?: false
                
                val queue = mutableListOf<Track>()
                snapshot.child("queue").children.forEach {
                    // Entries that map to null are skipped, so the rebuilt queue can be shorter
                    // than the one stored.
                    it.getValue(Track::class.java)?.let { t -> queue.add(t) }
                }
                
                if (queue.isNotEmpty()) {
                    // The index is not clamped: with a 3-track queue and a stored index of 5,
                    // currentTrack is null while currentIndex stays 5.
                    PlayerState(
                        currentTrack = queue.getOrNull(currentIndex),
                        queue = queue,
                        currentIndex = currentIndex,
                        isPlaying = isPlaying,
                        position = position
                    )
                } else null
            } else null
        } catch (e: Exception) {
            // A read failure, a parse failure, a missing node and an empty queue all end as null,
            // so callers cannot tell them apart.
            Log.e("FirebaseSession", "Error loading session", e)
            null
        }
    }
}
