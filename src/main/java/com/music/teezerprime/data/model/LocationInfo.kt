package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * User location information from IP
 */
data class LocationInfo(
    @SerializedName("country")
    val country: String,
    
    @SerializedName("countryCode")
    val countryCode: String? = null,
    
    @SerializedName("city")
    val city: String? = null,
    
    @SerializedName("region")
    val region: String? = null,
    
    @SerializedName("timezone")
    val timezone: String? = null
)
