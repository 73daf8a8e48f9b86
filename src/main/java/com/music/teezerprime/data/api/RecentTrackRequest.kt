/*
 * Carries one listened track for a user, with optional source and time.
 */
package com.music.teezerprime.data.api

data class RecentTrackRequest(
    val user_id: Long,
    val track_id: Long,
    val source_id: Long? = null,
    val source_type: String? = null,
    val listened_at: String? = null
)
