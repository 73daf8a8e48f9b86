/*
 * Lazily builds one shared PlayerManager from the application context with double-checked locking;
 * release frees it so the next get builds a fresh one.
 */
package com.music.teezerprime.player

import android.content.Context

object PlayerManagerHolder {
    @Volatile
    private var instance: PlayerManager? = null

    fun get(context: Context): PlayerManager {
        return instance ?: synchronized(this) {
            instance ?: PlayerManager(context.applicationContext).also {
                instance = it
            }
        }
    }
    
    fun release() {
        instance?.release()
        instance = null
    }
}
