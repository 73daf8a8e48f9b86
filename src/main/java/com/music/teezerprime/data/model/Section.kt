/*
 * Named group of playlists, parsed by Gson from the section_name and playlists keys.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class Section(
    @SerializedName("section_name") val sectionName: String,
    @SerializedName("playlists") val playlists: List<Playlist>

)
