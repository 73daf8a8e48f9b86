/*
 * Builds the index-based item lambda for a lazy list of tracks stored as string-keyed maps.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.music.teezerprime.R

/**
 * A missing or non-string trackTitle or artistName becomes empty text. Artwork stays empty, the
 * vote label shows the jam_guest string, and each row ends with a 12 dp gap.
 */
internal fun jamTrackItemContent(items: List<Map<String, Any?>>): @Composable LazyItemScope.(index: Int) -> Unit =
  { index ->
    val track = items[index]
    val title = track["trackTitle"] as? String ?: ""
    val artist = track["artistName"] as? String ?: ""
    JamTrackItem(title = title, artist = artist, artworkUrl = "",
        voteCount = stringResource(R.string.jam_guest))
    Spacer(modifier = Modifier.height(12.dp))
  }
