/*
 * Holds a decoded full artist-details reply: the artist with albums, top tracks, related artists,
 * playlists and videos, each list nullable.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

data class ArtistFullDetailsResponse(
    val success: String,
    val message: String?,
    val artist: Artist?,
    val albums: List<AlbumByArtist>?,

    @SerializedName("top_tracks")
    val topTracks: List<TrackByArtist>?,

    @SerializedName("related_artists")
    val relatedArtists: List<Artist>?,

    val playlists: List<Playlist>?,
    val videos: List<ArtistVideo>?
)
