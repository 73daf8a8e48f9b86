package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each val is created once, on first use of the object, so every recomposition gets the same
 * lambda instance.
 */
internal object `ComposableSingletons$AlbumScreenKt` {

    internal val lambda_1: @Composable RowScope.() -> Unit = AlbumScreenLambda1()

    internal val lambda_2: @Composable () -> Unit = AlbumScreenLambda2()

    internal val lambda_3: @Composable () -> Unit = AlbumScreenLambda3()

    internal val lambda_4: @Composable () -> Unit = AlbumScreenLambda4()

    internal val lambda_5: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(color = Color.Gray)
    }
}
