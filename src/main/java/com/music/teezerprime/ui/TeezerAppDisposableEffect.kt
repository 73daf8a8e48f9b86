/*
 * Supplies a DisposableEffectResult whose dispose does nothing, for effects with no cleanup.
 */
package com.music.teezerprime.ui

import androidx.compose.runtime.DisposableEffectResult

class TeezerAppDisposableEffect : DisposableEffectResult {
    override fun dispose() {
        // No-op
    }
}
