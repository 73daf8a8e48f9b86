/*
 * Holds an artist-page reply as lists of albums, tracks, playlists and similar artists, with
 * snake_case keys mapped through SerializedName.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Here success is decoded as an Int, while ArtistFullDetailsResponse reads it as a String.
 */
data class ArtistPageResponse(
    val success: Int,
    val message: String?,

    val albums: List<ArtistAlbum>?,
    val tracks: List<ArtistTrack>?,
    val playlists: List<Playlist>?,

    @SerializedName("similar_artists")
    val similarArtists: List<Artist>?,

    @SerializedName("playlist_tracks")
    val playlistTracks: List<Playlist>?,

    @SerializedName("albums_app_on")
    val albumsAppOn: List<ArtistAlbum>?
)
