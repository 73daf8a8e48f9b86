/*
 * Reply to a purchase check, where message and subscription may be null.
 */
package com.music.teezerprime.data.api

data class VerifyPurchaseResponse(
    val success:      Boolean,
    val message:      String?,
    val subscription: SubscriptionInfo?
)
