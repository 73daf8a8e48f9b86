/*
 * Stand-in for the app's Google Play Billing client wrapper: the billing service is the Play
 * Store, which this host doesn't have, so no BillingClient could connect. It connects at once
 * (isReady true) but answers unpaid: every purchase ends in PurchaseState.Error. Only a test may
 * make the next purchases succeed (approvePurchasesForTest); nothing in the app sets it. A purchase never makes
 * the user premium: that stays the server's check_abonnement_status answer.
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
        _purchaseState.value = if (approvePurchasesForTest) {
            PurchaseState.Success
        } else {
            PurchaseState.Error("Paiement indisponible : Google Play Billing n'est pas disponible sur cet appareil")
        }
    }

    fun endConnection() {
        _isReady.value = false
    }

    companion object {
        /** For tests only: when true, launchBillingFlow ends in PurchaseState.Success. */
        @Volatile
        internal var approvePurchasesForTest = false
    }
}
