package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Réponse de authentification.php: success == 1 means the user is signed in and dataUser holds
 * the token and the user.
 */
data class AuthResponse(
    @SerializedName("success")
    val success: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("dataUser")
    val dataUser: AuthData?
)
