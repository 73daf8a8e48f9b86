/*
 * Stand-in for com.google.android.gms.ads.AdListener (play-services-ads, not served by the
 * registry). The app only subclasses it (PlayerNativeAdListener) and overrides nothing; no ad is
 * ever loaded, so it has no callbacks.
 */
package com.google.android.gms.ads

abstract class AdListener
