/*
 * Declares, for Retrofit, the suspend calls the app makes to its music backend; each relative path
 * resolves against the base URL the service is built with. Each call returns a Response, so the
 * caller checks the HTTP status and reads body(), which is null on an error status. Several
 * scripts, such as home.php, library.php, tracks.php and creat_playlist.php, serve more than one
 * operation, and an action query tells them apart. Reads mostly use query strings, while many
 * writes send a request object as the body.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.constants.ServerSettings
import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.AlbumTracksDetailsResponse
import com.music.teezerprime.data.model.ArtistFullDetailsResponse
import com.music.teezerprime.data.model.HomeDataResponse
import com.music.teezerprime.data.model.SearchData
import com.music.teezerprime.data.model.VideoSearchResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface MusicApi {
    
    /**
     * A null country drops that parameter, so userId 42 with no country requests
     * home.php?action=get_playlists_user_home&user_id=42.
     */
    @GET("home.php")
    suspend fun getHomeData(
        @Query("action") action: String = "get_playlists_user_home",
        @Query("user_id") userId: Long,
        @Query("country") country: String?
    ): Response<HomeDataResponse>
    
    @POST("add_track_recent.php")
    suspend fun addRecentTrack(
        @Body request: RecentTrackRequest
    ): Response<ApiResponse>
    
    /**
     * Only the track id is sent; the playable link comes back in track_url, which may be null,
     * beside a success flag.
     */
    @GET("fetch_youtube_and_send")
    suspend fun getTrackPlaybackUrl(
        @Query("track_id") trackId: Long
    ): Response<PlaybackUrlResponse>

    /**
     * This absolute URL overrides the Retrofit base URL, so the call goes to a different host than
     * the other endpoints. Retrofit wants @Url before @Query, so callers name the query argument.
     */
    @GET
    suspend fun searchVideos(
        @Url url: String = ServerSettings.url("https://video.streaming-app.example/"),
        @Query("all") query: String?
    ): Response<VideoSearchResponse>

    /**
     * Shares PlaybackUrlResponse with getTrackPlaybackUrl, so video and track links are read from
     * the same track_url field; a null videoId is left out of the query.
     */
    @GET("fetch_youtube_and_send_video.php")
    suspend fun getVideoPlaybackUrl(
        @Query("video_id") videoId: String?
    ): Response<PlaybackUrlResponse>
    
    @GET("creat_playlist_daily_mix.php")
    suspend fun createDailyMix(
        @Query("user_id") userId: Long
    ): Response<ApiResponse>

    /**
     * Shares creat_playlist.php with addTrackToPlaylist; only the action value decides which
     * operation the script runs.
     */
    @GET("creat_playlist.php")
    suspend fun createPlaylist(
        @Query("action") action: String = "creat_playlist",
        @Query("user_id") userId: Long,
        @Query("playlist_name") playlistName: String?
    ): Response<CreatePlaylistResponse>

    /**
     * Sends no user id, only the playlist and track ids beside the add_track action.
     */
    @GET("creat_playlist.php")
    suspend fun addTrackToPlaylist(
        @Query("action") action: String = "add_track",
        @Query("playlist_id") playlistId: Long,
        @Query("track_id") trackId: Long
    ): Response<ApiResponse>
    
    @POST("data_album.php")
    suspend fun getAlbumTracks(
        @Body request: AlbumDetailsRequest
    ): Response<AlbumPage>

    /**
     * With the default null userId, no user_id parameter is sent at all.
     */
    @GET("data_album_track.php")
    suspend fun getAlbumTracksByPage(
        @Query("action") action: String = "track_by_album",
        @Query("album_id") albumId: Long,
        @Query("user_id") userId: Long? = null
    ): Response<AlbumTracksDetailsResponse>
    
    /**
     * Posts the same body to the same script as getAlbumTracks but skips parsing; the caller gets
     * the raw OkHttp body, can read it only once and must read or close it.
     */
    @POST("data_album.php")
    suspend fun getAlbumTracksRaw(
        @Body request: AlbumDetailsRequest
    ): Response<ResponseBody>
    
    @POST("data_artists.php")
    suspend fun getArtistDetails(
        @Body request: ArtistDetailsRequest
    ): Response<ArtistFullDetailsResponse>

    @POST("add_artist.php")
    suspend fun followArtist(
        @Body request: FollowArtistRequest
    ): Response<ApiResponse>

    @GET("playlists.php")
    suspend fun getPlaylistDetails(
        @Query("action") action: String = "get_playlist",
        @Query("id") playlistId: Long
    ): Response<PlaylistDetailsResponse>
    
    @GET("search_teezer")
    suspend fun searchMusic(
        @Query("q") query: String?,
        @Query("user_id") userId: Long
    ): Response<SearchData>
    
    @FormUrlEncoded
    @POST("check_abonnement_status.php")
    suspend fun checkAbonnementStatus(
        @Field("user_id") userId: Long
    ): Response<AbonnementStatusResponse>
    
    @POST("verify_google_purchase.php")
    suspend fun verifyGooglePurchase(
        @Body request: VerifyPurchaseRequest
    ): Response<VerifyPurchaseResponse>
    
    /**
     * library.php serves favorite artists, favorite albums and user playlists; the action value
     * picks which list comes back.
     */
    @GET("library.php")
    suspend fun getFavoriteArtists(
        @Query("action") action: String = "get_fav_artists",
        @Query("user_id") userId: Long
    ): Response<ArtistsResponse>
    
    @GET("library.php")
    suspend fun getFavoriteAlbums(
        @Query("action") action: String = "get_fav_album",
        @Query("user_id") userId: Long
    ): Response<AlbumsResponse>
    
    @GET("tracks.php")
    suspend fun getFavoriteTracks(
        @Query("action") action: String = "get_fav_track",
        @Query("user_id") userId: Long
    ): Response<TracksResponse>

    @GET("library.php")
    suspend fun getUserPlaylists(
        @Query("action") action: String = "get_playlist_by_user",
        @Query("user_id") userId: Long
    ): Response<PlaylistsResponse>

    /**
     * Uses the same action name as getPlaylistTracksData, but this call goes to home.php and names
     * the key playlist_id instead of id.
     */
    @GET("home.php")
    suspend fun getPlaylistTracks(
        @Query("action") action: String = "get_playlist_tracks",
        @Query("playlist_id") playlistId: Long,
        @Query("user_id") userId: Long
    ): Response<TracksResponse>
    
    @GET("tracks.php")
    suspend fun getPlaylistTracksData(
        @Query("action") action: String = "get_playlist_tracks",
        @Query("id") playlistId: Long,
        @Query("user_id") userId: Long
    ): Response<TracksResponse>

    /**
     * There is no default action here, so every caller names the toggle operation; item_type is
     * dropped from the query when null.
     */
    @GET("home.php")
    suspend fun toggleFavorite(
        @Query("action") action: String,
        @Query("item_id") itemId: Long,
        @Query("item_type") itemType: String?,
        @Query("user_id") userId: Long
    ): Response<ApiResponse>

    @POST("add_track.php")
    suspend fun toggleTrackFavorite(
        @Body request: ToggleTrackFavoriteRequest
    ): Response<ApiResponse>

    @POST("remove_track_from_playlist.php")
    suspend fun removeTrackFromPlaylist(
        @Body request: RemoveTrackRequest
    ): Response<ApiResponse>

    @POST("add_playlist_fav.php")
    suspend fun togglePlaylistLibrary(
        @Body request: TogglePlaylistLibraryRequest
    ): Response<ApiResponse>

    @POST("add_album.php")
    suspend fun toggleAlbumFavorite(
        @Body request: ToggleAlbumFavoriteRequest
    ): Response<ApiResponse>

    /**
     * limit defaults to 20 results; a null trackIds leaves that parameter out of the query.
     */
    @GET("recommendations/recommendations.php")
    suspend fun getRecommendations(
        @Query("track_ids") trackIds: String?,
        @Query("user_id") userId: Long,
        @Query("limit") limit: Int = 20
    ): Response<RecommendationsResponse>

    @GET("tracks.php")
    suspend fun getRecentTracks(
        @Query("action") action: String = "get_recent_tracks",
        @Query("user_id") userId: Long
    ): Response<TracksResponse>

    /**
     * The map's entries form the body, so its keys are whatever the caller puts in; no request
     * class fixes them.
     */
    @POST("recent_data.php")
    suspend fun getRecentData(
        @Body request: Map<String, @JvmSuppressWildcards Long>
    ): Response<RecentDataResponse>

    /**
     * Sends the whole list as one body, so a single request carries every given position.
     */
    @POST("update_track.php")
    suspend fun updateTrackPositions(
        @Body tracks: List<TrackPositionItem>
    ): Response<ApiResponse>

    @POST("get_firebase_custom_token.php")
    suspend fun getFirebaseCustomToken(
        @Body request: FirebaseTokenRequest
    ): Response<FirebaseTokenResponse>

    /**
     * The fully qualified annotations are the same Retrofit POST and Body used by the other
     * methods.
     */
    @retrofit2.http.POST("mobile_update_playlist.php")
    suspend fun updatePlaylist(
        @retrofit2.http.Body request: UpdatePlaylistRequest
    ): Response<UpdatePlaylistResponse>
}
