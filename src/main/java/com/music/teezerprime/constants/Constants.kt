/*
 * String keys naming the stored auth token and authenticated user entries.
 */
package com.music.teezerprime.constants

object Constants {
    const val AUTH_TOKEN_KEY = "authToken"
    const val AUTH_USER_KEY = "authUser"
}
