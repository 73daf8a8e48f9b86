/*
 * Holds the home-screen lists in a null-free form: each property reads one JSON key through Gson's
 * SerializedName and defaults to an empty list, so callers can iterate without null checks.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * Uses the same JSON keys as HomeDataResponse, which builds it through toHomeData.
 */
data class HomeData(
    @SerializedName("recent_list")
    val recentTracks: List<RecentTrack> = emptyList(),

    @SerializedName("albums_home_r")
    val albumsRecommendation: List<Album> = emptyList(),

    @SerializedName("artists_section_fav")
    val artistListFav: List<Artist> = emptyList(),

    @SerializedName("playlist_section_a")
    val bestPlaylists: List<Playlist> = emptyList(),

    @SerializedName("playlists_daily_mix")
    val dailyMix: List<Playlist> = emptyList(),

    @SerializedName("get_home")
    val homeSection: List<Section> = emptyList(),

    @SerializedName("section_track_mix")
    val sectionTrackMix: List<SectionTrackMix> = emptyList(),

    @SerializedName("albums_suggested_history")
    val albumsSuggestedHistory: List<Album> = emptyList(),

    @SerializedName("playlists_linked_artists")
    val playlistsLinkedArtists: List<Playlist> = emptyList(),

    @SerializedName("similar_artists")
    val similarArtists: List<Artist> = emptyList()
)
