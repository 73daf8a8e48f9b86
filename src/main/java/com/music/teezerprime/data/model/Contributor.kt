/*
 * One artist credit; every field is nullable, so a missing key leaves it null.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class Contributor(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("picture_xl") val pictureXl: String? = null
)
