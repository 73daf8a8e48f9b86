package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * What the server needs to find or create the user of a Google account.
 */
data class GoogleAuthData(
    @SerializedName("email")
    val email: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("google_id")
    val googleId: String
)
