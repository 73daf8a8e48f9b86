package com.music.teezerprime.constants

import androidx.compose.ui.graphics.Color

/**
 * Dark palette: surfaces only step up slightly from background, and Divider is translucent white
 * so it stays visible over any of them.
 */
object AppColors {
    // -------- Brand --------
    val primary = Color(0xFF1E88E5)         // Bleu
    val PrimaryLight = Color(0xFF64B5F6)    // Clair
    val PrimaryDark = Color(0xFF1565C0)     // Foncé

    // -------- Background / Surface --------
    val background = Color(0xFF0B0B0B)      // Fond global très sombre
    val surface = Color(0xFF111111)         // Surfaces
    val SurfaceVariant = Color(0xFF1A1A1A)  // Variante

    // -------- Texte --------
    val TextPrimary = Color.White
    val TextSecondary = Color(0xFFB3B3B3)
    val TextTertiary = Color(0xFF7A7A7A)

    // -------- États / utils --------
    val Error = Color(0xFFFF6B6B)           // Rouge doux
    val Success = Color(0xFF4CAF50)
    /**
     * At 15% alpha the divider blends with whatever surface is underneath it.
     */
    val Divider = Color.White.copy(alpha = 0.15f)
}
