/*
 * Gives the app one fixed dark Material 3 colour scheme built from AppColors. TeezerPrimeTheme
 * applies it around its content, keeping MaterialTheme's default typography and shapes.
 */
package com.music.teezerprime.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.music.teezerprime.constants.AppColors

// Thème sombre de l'application, bâti sur AppColors
private val TeezerDarkColorScheme = darkColorScheme(
    primary = AppColors.primary,
    onPrimary = Color.White,
    primaryContainer = AppColors.PrimaryDark,
    secondary = AppColors.PrimaryLight,
    background = AppColors.background,
    onBackground = AppColors.TextPrimary,
    surface = AppColors.surface,
    onSurface = AppColors.TextPrimary,
    surfaceVariant = AppColors.SurfaceVariant,
    onSurfaceVariant = AppColors.TextSecondary,
    outline = AppColors.Divider,
    error = AppColors.Error
)

/**
 * There is no light scheme and no dynamic colour, so the colours are the same whatever the system
 * setting is.
 */
@Composable
fun TeezerPrimeTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = TeezerDarkColorScheme,
        content = content
    )
}
