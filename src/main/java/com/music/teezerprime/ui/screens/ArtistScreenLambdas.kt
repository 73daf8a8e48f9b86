/*
 * Holds composable lambdas for an artist screen as vals of one object, which Kotlin initialises on
 * first access, so every recomposition passing one of them gets the same instance and a slot
 * taking it need not see a changed lambda. Each val renders a single fixed element.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.music.teezerprime.R

// Cache lambdas
// Named after this file: the compiler makes its own ComposableSingletons$ArtistScreenKt for ArtistScreen.kt.
@OptIn(ExperimentalMaterial3Api::class)
internal object ArtistScreenLambdas {

    /**
     * The RowScope receiver lets this fill a row-scoped content slot; the label is looked up
     * during composition, so it follows the current locale.
     */
    internal val retryLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.retry))
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.close), tint = Color.White)
    }

    /**
     * The LazyItemScope receiver lets this header, like the five below, be passed directly as a
     * lazy-list item's content.
     */
    internal val popularTracksHeader: @Composable LazyItemScope.() -> Unit =  {
        SectionHeader(stringResource(R.string.popular_tracks))
    }

    internal val albumsHeader: @Composable LazyItemScope.() -> Unit =  {
        SectionHeader(stringResource(R.string.albums))
    }

    internal val playlistsHeader: @Composable LazyItemScope.() -> Unit =  {
        SectionHeader(stringResource(R.string.artist_playlists))
    }

    internal val videosHeader: @Composable LazyItemScope.() -> Unit =  {
        SectionHeader(stringResource(R.string.videos))
    }

    internal val aboutArtistHeader: @Composable LazyItemScope.() -> Unit =  {
        SectionHeader(stringResource(R.string.about_artist))
    }

    internal val relatedArtistsHeader: @Composable LazyItemScope.() -> Unit =  {
        SectionHeader(stringResource(R.string.related_artists))
    }

    /**
     * A null content description keeps accessibility services from announcing this icon.
     */
    internal val trackOptionsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.MoreVert, null, tint = Color.Gray)
    }

    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle(color = Color.Gray)
    }
}
