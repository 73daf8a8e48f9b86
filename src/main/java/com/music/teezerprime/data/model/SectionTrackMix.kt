/*
 * Named group of tracks, parsed by Gson from the section_name and tracks keys.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class SectionTrackMix(
    @SerializedName("section_name") val sectionName: String,
    @SerializedName("tracks") val tracks: List<Track>
)
