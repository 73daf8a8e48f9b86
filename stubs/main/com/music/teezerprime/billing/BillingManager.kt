/*
 * Stand-in for the app's Google Play Billing client wrapper: the billing service is the Play
 * Store, which this host doesn't have, so no BillingClient could connect. It connects at once
 * (isReady true) but always answers unpaid: every purchase ends in PurchaseState.Error. The user's
 * premium status stays the server's check_abonnement_status answer.
 */
package com.music.teezerprime.billing

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class BillingManager(context: Context, userId: Long?) {
    private val _purchaseState = MutableStateFlow<PurchaseState>(PurchaseState.Idle)
    val purchaseState: StateFlow<PurchaseState> = _purchaseState

    private val _isReady = MutableStateFlow(true)
    val isReady: StateFlow<Boolean> = _isReady

    fun launchBillingFlow(activity: Activity) {
        _purchaseState.value =
            PurchaseState.Error("Paiement indisponible : Google Play Billing n'est pas disponible sur cet appareil")
    }

    fun endConnection() {
        _isReady.value = false
    }
}
