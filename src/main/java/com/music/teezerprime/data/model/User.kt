package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Stored as Gson JSON under the DataStore key authUser.
 */
data class User(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("country")
    val country: String?
)
