/*
 * Carries the customToken returned by getFirebaseCustomToken, which may be null.
 */
package com.music.teezerprime.data.api

data class FirebaseTokenResponse(
    val customToken: String?
)
