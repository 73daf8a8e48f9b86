package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Réponse de l'API pricing
 */
data class PricingResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("country")
    val countryCode: String,
    @SerializedName("pricing")
    val pricing: PricingInfo
)
