package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Modèle pour la connexion
 */
data class LoginCredentials(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String
)
