/*
 * A closed set of purchase outcomes: nothing yet, done, or failed with a message.
 */
package com.music.teezerprime.billing

/**
 * The state of a subscription purchase, as BillingManager reports it to PremiumViewModel.
 */
sealed class PurchaseState {
    data object Idle : PurchaseState()
    data object Success : PurchaseState()
    data class Error(val message: String) : PurchaseState()
}
