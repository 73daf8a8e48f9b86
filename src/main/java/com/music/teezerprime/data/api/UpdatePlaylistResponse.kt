/*
 * Reply to a playlist update, where either of two optional fields may report success.
 */
package com.music.teezerprime.data.api

data class UpdatePlaylistResponse(
    val status:  String? = null,   // → "success"
    val success: Boolean? = null,  // → true
    val message: String?
) {
    /**
     * If both are null, or status holds any other text, this is false.
     */
    val isSuccess: Boolean
        get() = success == true || status == "success"
}
