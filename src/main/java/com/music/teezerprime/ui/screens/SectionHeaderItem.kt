/*
 * Adds one lazy-list item holding SectionHeader. A null sectionName is passed as an empty string.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.music.teezerprime.data.model.Section

fun LazyListScope.SectionHeaderItem(section: Section) {
    item {
        SectionHeader(section.sectionName ?: "")
    }
}
