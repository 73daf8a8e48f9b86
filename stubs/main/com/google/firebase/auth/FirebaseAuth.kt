/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served by the registry).
 * A plain sign-in stand-in: anonymous sign-in always succeeds with a user id made on this device.
 * Its Task is the real com.google.android.gms.tasks.Task.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    /** The signed-in user, or null before the first sign-in. */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in as a new anonymous user, or keeps the one already signed in. */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString()).also { currentUser = it }
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
