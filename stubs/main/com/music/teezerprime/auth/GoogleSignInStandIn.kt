/*
 * Stand-in for Google sign-in on the device, a sign-in service that this host doesn't have (no
 * Google account or Play services). It hands over the device's Google account, taken from the
 * system property teezer.google.account = "email|name|googleId" (set by the start or a test);
 * null when none is set, i.e. no Google account is available.
 */
package com.music.teezerprime.auth

import com.music.teezerprime.data.model.GoogleAuthData

object GoogleSignInStandIn {
    fun deviceAccount(): GoogleAuthData? {
        val account = System.getProperty("teezer.google.account")?.takeIf { it.isNotBlank() } ?: return null
        val parts = account.split("|").map { it.trim() }
        val email = parts[0].takeIf { it.isNotEmpty() } ?: return null
        val googleId = parts.getOrNull(2)?.takeIf { it.isNotEmpty() } ?: return null
        return GoogleAuthData(email = email, name = parts.getOrNull(1)?.takeIf { it.isNotEmpty() }, googleId = googleId)
    }
}
