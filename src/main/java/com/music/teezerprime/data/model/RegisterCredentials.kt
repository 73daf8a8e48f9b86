package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Modèles pour l'inscription
 */
data class RegisterCredentials(
    @SerializedName("email")
    val email: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("username")
    val username: String,
    @SerializedName("user_gender")
    val userGender: String? = null
)
