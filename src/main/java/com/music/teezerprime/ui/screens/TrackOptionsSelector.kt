/*
 * Options handler for a track row: each call writes the track into the shared selection state,
 * replacing any earlier one.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState
import com.music.teezerprime.data.model.Track

internal class TrackOptionsSelector(
    private val selectedTrackForOptions: MutableState<Track?>,
) : (Track) -> Unit {
    override fun invoke(track: Track) {
        selectedTrackForOptions.value = track
    }
}
