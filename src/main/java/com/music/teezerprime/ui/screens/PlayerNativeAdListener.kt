/*
 * An AdListener subclass with no overrides, so every ad callback keeps AdListener's default
 * behaviour.
 */
package com.music.teezerprime.ui.screens

import com.google.android.gms.ads.AdListener

class PlayerNativeAdListener : AdListener()
