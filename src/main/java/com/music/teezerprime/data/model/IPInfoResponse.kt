package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Location information for the user's IP
 */
data class IPInfoResponse(
    @SerializedName("country")
    val country: String,
    
    @SerializedName("city")
    val city: String? = null,
    
    @SerializedName("region")
    val region: String? = null,
    
    @SerializedName("timezone")
    val timezone: String? = null
)
