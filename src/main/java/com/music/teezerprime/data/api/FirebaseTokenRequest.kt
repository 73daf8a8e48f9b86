/*
 * Carries only the user's id, with no token field of its own.
 */
package com.music.teezerprime.data.api

data class FirebaseTokenRequest(
    val user_id: Long
)
