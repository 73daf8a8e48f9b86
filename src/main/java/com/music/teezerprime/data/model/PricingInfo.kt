/*
 * Holds one country's monthly price, its currency and the is_offre flag, read from JSON by Gson.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class PricingInfo(
    @SerializedName("country")
    val country: String,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("monthly")
    val monthly: Double,
    @SerializedName("is_offre")
    val isOffre: Boolean
)
