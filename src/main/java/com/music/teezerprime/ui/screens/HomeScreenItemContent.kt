/*
 * Returns the per-index content lambda for a lazy row of filter chips: each index looks up its
 * filter string and compares it with the shared selectedFilterState. Clicking a chip writes its
 * string into that state, so every chip reading it recomposes and at most one shows as selected.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Item content of the filter chip row: one rounded chip per filter, highlighted when it is the
 * selected filter; clicking a chip selects it.
 */
fun HomeScreenItemContent(
    items: List<String>,
    selectedFilterState: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val mood = items[index]
    val isSelected = selectedFilterState.value == mood
    val isSpecial = mood == "Wrapped"
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(
                when {
                    // Selection is checked before the special case, so a selected "Wrapped" chip
                    // gets this fill, and the border condition below drops its outline.
                    isSelected -> Color(0xFF03A9F4)
                    // An unselected "Wrapped" chip gets a transparent fill and, below, a 1dp white
                    // border instead of the dark grey fill.
                    isSpecial -> Color.Transparent
                    else -> Color(0xFF2B2B2B)
                }
            )
            .then(
                if (isSpecial && !isSelected) Modifier.border(1.dp, Color.White, RoundedCornerShape(20.dp))
                else Modifier
            )
            .clickable { selectedFilterState.value = mood }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.Center
    ) {
        // The label is black on the selected fill and white otherwise.
        Text(
            text = mood,
            color = if (isSelected) Color.Black else Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
