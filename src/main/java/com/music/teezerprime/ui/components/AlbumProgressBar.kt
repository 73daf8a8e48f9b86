/*
 * Draws a horizontal seek bar with a rounded track, a played portion and a circular thumb, and
 * turns taps and drags into seek fractions. The caller owns the progress value: the bar only
 * reports positions through onSeek and redraws when a new progress is passed in. The outer Box
 * records its measured width in state, which both gesture handlers use to map an x position to a
 * fraction from 0 to 1.
 */
package com.music.teezerprime.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.consumeAllChanges
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.music.teezerprime.constants.AppColors

@Composable
fun AlbumProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    playedColor: Color = AppColors.primary,
    backgroundColor: Color = Color(0x66FFFFFF),
    thumbColor: Color = Color.White,
    barHeight: Dp = 4.dp,
    thumbRadius: Dp = 8.dp,
    onSeek: (Float) -> Unit
) {
    val density = LocalDensity.current
    // Drawing works in pixels, so the Dp sizes are converted with the current density on each
    // composition.
    val thumbRadiusPx = with(density) { thumbRadius.toPx() }
    val barHeightPx = with(density) { barHeight.toPx() }

    // Starts at 1 so a fraction can be computed before the first size report arrives.
    var widthPx by remember { mutableStateOf(1f) }
    // The gesture blocks below start once; they call the latest onSeek through this state.
    val currentOnSeek by rememberUpdatedState(onSeek)

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(thumbRadius * 2)
            .onSizeChanged { widthPx = it.width.toFloat() }
            .pointerInput(Unit) {
                // For example, with a width of 200, a tap at x = 50 seeks to 0.25, and a tap at x
                // = -10 clamps to 0.
                detectTapGestures { offset ->
                    currentOnSeek((offset.x.coerceIn(0f, widthPx) / widthPx).coerceIn(0f, 1f))
                }
            }
            .pointerInput(Unit) {
                // Fires for every drag movement, so onSeek is called repeatedly while the finger
                // moves.
                detectDragGestures { change, _ ->
                    currentOnSeek((change.position.x.coerceIn(0f, widthPx) / widthPx).coerceIn(0f, 1f))
                    // Consuming the change keeps parent handlers, such as a scrolling container,
                    // from acting on the same drag.
                    change.consumeAllChanges()
                }
            }
    ) {
        Canvas(modifier = Modifier.align(Alignment.Center).fillMaxWidth().height(barHeight)) {
            val w = size.width
            val h = size.height
            // Centres the track vertically; since the Canvas height equals barHeight, this is 0
            // here.
            val cy = (h - barHeightPx) / 2f
            // Half the bar height as radius makes both ends fully round.
            val r = CornerRadius(barHeightPx / 2f, barHeightPx / 2f)

            drawRoundRect(
                color = backgroundColor,
                topLeft = Offset(0f, cy),
                size = Size(w, barHeightPx),
                cornerRadius = r
            )

            // Out-of-range progress is clamped, e.g. 0.4 on a width of 300 fills 120 pixels.
            val doneW = progress.coerceIn(0f, 1f) * w
            drawRoundRect(
                color = playedColor,
                topLeft = Offset(0f, cy),
                size = Size(doneW, barHeightPx),
                cornerRadius = r
            )

            // Clamped so the whole circle stays inside the width, e.g. w = 300, radius 24 gives a
            // thumb centre between 24 and 276; a bar narrower than the thumb puts it at the radius.
            val thumbX = doneW.coerceAtMost(w - thumbRadiusPx).coerceAtLeast(thumbRadiusPx)
            // The thumb is centred on the track's midline.
            drawCircle(
                color = thumbColor,
                radius = thumbRadiusPx,
                center = Offset(thumbX, h / 2f)
            )
        }
    }
}
