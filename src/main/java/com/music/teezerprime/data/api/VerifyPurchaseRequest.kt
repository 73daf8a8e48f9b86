/*
 * Request body for checking a purchase, where only order_id may be null.
 */
package com.music.teezerprime.data.api

data class VerifyPurchaseRequest(
    val user_id:         Long,
    val subscription_id: String,
    val purchase_token:  String,
    val order_id:        String?
)
