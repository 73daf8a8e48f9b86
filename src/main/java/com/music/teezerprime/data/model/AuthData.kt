/*
 * Token and user that AuthResponse carries as dataUser after sign-in.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class AuthData(
    @SerializedName("token")
    val token: String,
    @SerializedName("user")
    val user: User
)
