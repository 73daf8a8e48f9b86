/*
 * Saves part of PlayerState to a private SharedPreferences file and rebuilds it later. The queue
 * is stored as Gson JSON next to the index, position and playing flag. Repeat, shuffle, colours,
 * duration and source are not stored, so a restored state holds their defaults.
 */
package com.music.teezerprime.player

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.music.teezerprime.data.model.Track

class PlayerStateRepository(context: Context) {
    private val prefs = context.getSharedPreferences("player_state", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun saveState(state: PlayerState) {
        val editor = prefs.edit()
        editor.putString("queue", gson.toJson(state.queue))
        editor.putInt("currentIndex", state.currentIndex)
        editor.putLong("position", state.position)
        editor.putBoolean("isPlaying", state.isPlaying)
        // apply writes to disk in the background, while reads from these prefs see the new values
        // at once.
        editor.apply()
    }

    fun loadState(): PlayerState? {
        // With no saved queue there is nothing to restore, so null is returned.
        val queueJson = prefs.getString("queue", null) ?: return null
        // TypeToken keeps the List<Track> element type that erasure would otherwise lose.
        val type = object : TypeToken<List<Track>>() {}.type
        val queue: List<Track> = gson.fromJson(queueJson, type)
        val currentIndex = prefs.getInt("currentIndex", 0)
        val position = prefs.getLong("position", 0)
        val isPlaying = prefs.getBoolean("isPlaying", false)

        // currentTrack is reconstructed from queue[currentIndex]
        return PlayerState(
            currentTrack = queue.getOrNull(currentIndex),
            queue = queue,
            currentIndex = currentIndex,
            position = position,
            isPlaying = isPlaying
        )
    }
}
