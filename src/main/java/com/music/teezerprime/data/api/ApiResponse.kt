/*
 * Generic reply: an integer success flag with an optional message.
 */
package com.music.teezerprime.data.api

data class ApiResponse(
    val success: Int,
    val message: String?
)
