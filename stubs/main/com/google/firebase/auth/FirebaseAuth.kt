/*
 * Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served by the registry).
 * A plain sign-in stand-in: anonymous sign-in always succeeds.
 * Its Task is the real com.google.android.gms.tasks.Task.
 */
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    /** The signed-in user, or null before the first sign-in. */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Signs in as a new anonymous user, or keeps the one already signed in. */
    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        if (currentUser == null) currentUser = FirebaseUser()
        return Tasks.forResult(AuthResult())
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
