package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.music.teezerprime.R

/**
 * Each val is created once, on first use of the object, so every recomposition gets the same
 * lambda instance.
 */
// Named after this file: the compiler makes its own ComposableSingletons$AlbumScreenKt for AlbumScreen.kt.
@OptIn(ExperimentalMaterial3Api::class)
internal object AlbumScreenLambdas {

    internal val retryLabel: @Composable RowScope.() -> Unit = {
        // Retry button of the error state
        Text(stringResource(R.string.retry))
    }

    internal val backIcon: @Composable () -> Unit = {
        // Back button of the header
        Icon(Icons.Rounded.ArrowBack, "Retour", tint = Color.White)
    }

    internal val trackOptionsIcon: @Composable () -> Unit = {
        // Options button of a track row
        Icon(Icons.Default.MoreVert, "Options", tint = Color.Gray)
    }

    internal val playAlbumIcon: @Composable () -> Unit = {
        // Play-album button
        Icon(Icons.Filled.PlayArrow, contentDescription = "Lecture", modifier = Modifier.size(32.dp), tint = Color.Black)
    }

    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(color = Color.Gray)
    }
}
