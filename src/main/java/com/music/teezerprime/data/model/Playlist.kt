/*
 * Holds one playlist read by Gson, which accepts either the primary JSON name or any listed
 * alternate for each property, and playlistCoverEssential returns the same value as playlistCover.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * With no defaults on playlistId and playlistName there is no no-argument constructor, so Gson
 * skips the constructor and the defaults here do not fill absent fields.
 */
data class Playlist(
    @SerializedName(value = "playlist_id", alternate = ["id"])
    val playlistId: Long,
    
    @SerializedName(value = "playlist_name", alternate = ["name", "title"])
    val playlistName: String,
    
    @SerializedName(value = "playlist_cover", alternate = ["image", "cover", "playlist_cover_essential"])
    val playlistCover: String? = null,
    
    @SerializedName(value = "playlist_desc", alternate = ["description"])
    val playlistDesc: String? = null,
    
    @SerializedName(value = "user_playlist_name", alternate = ["user_name"])
    val userPlaylistName: String? = null,
    
    @SerializedName(value = "is_in_library", alternate = ["is_fav_playlist"])
    val isInLibrary: Boolean? = false,
    
    @SerializedName("playlist_cover_large")
    val playlistCoverLarge: String? = null,
    
    @SerializedName("user_id")
    val userId: Long? = null
) {
    // Alias for playlistCover
    val playlistCoverEssential: String?
        get() = playlistCover
}
