/*
 * Subscription status read by Gson; missing keys leave is_premium false and expiry null.
 */
package com.music.teezerprime.data.api

import com.google.gson.annotations.SerializedName

data class AbonnementStatusResponse(
    @SerializedName("is_premium")
    val is_premium: Boolean = false,
    @SerializedName("expiry")
    val expiry: String? = null
)
