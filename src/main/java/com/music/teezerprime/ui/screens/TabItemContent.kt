/*
 * Builds the composable item lambda for a lazy list of tab chips, where each pair holds a tab key
 * and its label. A chip is highlighted when its key equals activeTab's value, so chips sharing a
 * key highlight together. Clicking hands the key and the shared state to SetActiveTabAction. The
 * clickable modifier comes after padding, so it covers only the area inside the padding.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.music.teezerprime.constants.AppColors

// Item content for the search tab chips; each item is (tab key, label)
fun TabItemContent(
    items: List<Pair<String, String>>,
    activeTab: MutableState<String>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val (key, label) = items[index]
    val selected = activeTab.value == key

    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(
                if (selected) AppColors.primary
                else androidx.compose.ui.graphics.Color(0xFF2B2B2B)
            )
            .padding(horizontal = 14.dp, vertical = 8.dp)
            .clickable(onClick = SetActiveTabAction(key, activeTab))
    ) {
        // The label colour follows the selection: black on the primary colour when selected, and
        // white on the dark grey otherwise.
        Text(
            text       = label,
            color      = if (selected) androidx.compose.ui.graphics.Color.Black
            else androidx.compose.ui.graphics.Color.White,
            fontSize   = 13.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
