/*
 * Stand-in for the app's rewarded-ad manager, which would show a Google Mobile Ads rewarded ad
 * (play-services-ads, not served by the registry) before playback. No ad is ever shown: the
 * action runs at once.
 */
package com.music.teezerprime.ads

import android.app.Activity

class RewardAdsManager {
    fun showAdIfNecessary(activity: Activity, onAdFinished: () -> Unit) {
        onAdFinished()
    }
}
