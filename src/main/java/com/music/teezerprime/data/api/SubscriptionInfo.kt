/*
 * Subscription status: validity, auto-renewal, and an expiry date string that may be null.
 */
package com.music.teezerprime.data.api

data class SubscriptionInfo(
    val valid: Boolean,
    val expiry_date: String?,
    val auto_renewing: Boolean
)
