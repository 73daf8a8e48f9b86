/*
 * Serves as a DisposableEffect result: when the effect leaves composition, it destroys whatever
 * native ad the state holds, and does nothing if it holds null.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdDisposer(private val state: MutableState<NativeAd?>) : DisposableEffectResult {
    override fun dispose() {
        state.value?.destroy()
    }
}
