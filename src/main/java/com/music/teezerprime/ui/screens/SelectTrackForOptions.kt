/*
 * Converts the chosen artist track with toTrack and stores it in a mutable Compose state,
 * replacing any earlier selection.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackByArtist

internal class SelectTrackForOptions(
    private val selectedTrackForOptions: MutableState<Track?>
) : (TrackByArtist) -> Unit {
    override fun invoke(track: TrackByArtist) {
        selectedTrackForOptions.value = track.toTrack()
    }
}
