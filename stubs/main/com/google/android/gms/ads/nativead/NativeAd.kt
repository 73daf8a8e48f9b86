/*
 * Stand-in for com.google.android.gms.ads.nativead.NativeAd (play-services-ads, not served by the
 * registry). The app only destroys one (NativeAdDisposer); no ad is ever loaded.
 */
package com.google.android.gms.ads.nativead

/**
 * Only destroy(); the library's NativeAd also has getters such as getHeadline() and getIcon().
 */
abstract class NativeAd {
    abstract fun destroy()
}
