package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.music.teezerprime.data.model.Artist

// Horizontal list of related artists, shown as a single item of the artist screen's list.
@Composable
internal fun LazyItemScope.RelatedArtistsRow(
    relatedList: List<Artist>,
    navController: NavController,
    userId: Long,
) {
    // The 16.dp horizontal padding is inside the scrollable area, so it scrolls with the items
    // instead of clipping them.
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Keyed by artist id; an empty list shows nothing.
        items(
            count = relatedList.size,
            key = ArtistItemKeyByIndex({ (it as Artist).id }, relatedList),
            contentType = ArtistContentTypeByIndex({ null }, relatedList)
        ) { index ->
            RelatedArtistItem(relatedList[index], navController, userId)
        }
    }
}
