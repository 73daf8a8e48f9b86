/*
 * Models the server's home-screen reply: a success code and message plus ten optional lists, each
 * nullable because any key may be absent. toHomeData copies the lists into HomeData and turns
 * every null into an empty list.
 */
package com.music.teezerprime.data.model

import com.google.gson.annotations.SerializedName

/**
 * toHomeData drops success and message, so a failed reply still maps to a HomeData, usually with
 * empty lists.
 */
data class HomeDataResponse(
    @SerializedName("success")
    val success: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("recent_list")
    val recentList: List<RecentTrack>? = null,

    @SerializedName("albums_home_r")
    val albumsHomeR: List<Album>? = null,

    @SerializedName("artists_section_fav")
    val artistsSectionFav: List<Artist>? = null,

    @SerializedName("playlist_section_a")
    val playlistSectionA: List<Playlist>? = null,

    @SerializedName("playlists_daily_mix")
    val playlistsDailyMix: List<Playlist>? = null,

    @SerializedName("get_home")
    val getHome: List<Section>? = null,

    @SerializedName("section_track_mix")
    val sectionTrackMix: List<SectionTrackMix>? = null,

    @SerializedName("albums_suggested_history")
    val albumsSuggestedHistory: List<Album>? = null,

    @SerializedName("playlists_linked_artists")
    val playlistsLinkedArtists: List<Playlist>? = null,

    @SerializedName("similar_artists")
    val similarArtists: List<Artist>? = null
) {
    fun toHomeData(): HomeData {
        // Example: a reply carrying only recent_list gives recentTracks those items and leaves the
        // other nine lists empty.
        return HomeData(
            recentTracks = recentList ?: emptyList(),
            albumsRecommendation = albumsHomeR ?: emptyList(),
            artistListFav = artistsSectionFav ?: emptyList(),
            bestPlaylists = playlistSectionA ?: emptyList(),
            dailyMix = playlistsDailyMix ?: emptyList(),
            homeSection = getHome ?: emptyList(),
            sectionTrackMix = sectionTrackMix ?: emptyList(),
            albumsSuggestedHistory = albumsSuggestedHistory ?: emptyList(),
            playlistsLinkedArtists = playlistsLinkedArtists ?: emptyList(),
            similarArtists = similarArtists ?: emptyList()
        )
    }
}
