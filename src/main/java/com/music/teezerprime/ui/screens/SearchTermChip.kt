/*
 * Draws one tappable search-term chip for a single lazy-list item, taking its term from the stored
 * list by index. A tap passes that term to the SearchViewModel's addToHistory.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.music.teezerprime.ui.viewmodel.SearchViewModel

// Composable item content for search term chips
internal class SearchTermChip(
    private val items: List<String>,
    private val viewModel: SearchViewModel
) {
    @Composable
    operator fun invoke(receiver: LazyItemScope, index: Int) {
        // The index must lie within the bounds of items, or this lookup throws.
        val term = items[index]
        // The background comes before the padding in the modifier chain, so the dark rounded shape
        // also covers the padded area.
        Box(
            modifier = Modifier
                .background(Color(0xFF1A1A1A), RoundedCornerShape(20.dp))
                .padding(horizontal = 12.dp, vertical = 8.dp)
                .clickable { viewModel.addToHistory(term) }
        ) {
            Text(text = term, color = Color.White)
        }
    }
}
