/*
 * Renders the label of the artist follow button as small bold white text, choosing between two
 * labels from the followed flag in the shared UI state.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.music.teezerprime.R
import com.music.teezerprime.ui.viewmodel.ArtistUiState

// ── Main follow button ────────────────────────────────────────────────────────
internal class ArtistFollowButtonLabel(
    private val state: State<ArtistUiState>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading state.value inside the composable makes the label recompose when isFollowed
        // changes; only the unfollowed label comes from string resources.
        val text = if (state.value.isFollowed) "S'abonné" else stringResource(R.string.btn_follow)
        Text(
            text = text,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
