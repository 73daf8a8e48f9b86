/*
 * Wraps the app's own music backend, the Deezer public API, an IP geolocation service and a
 * pricing service behind suspend functions, most of which return a Kotlin Result. The three
 * Retrofit services and the one hand-built subscription request all share one OkHttpClient. Only
 * the backend service is given a Gson instance with custom Album and AlbumPage adapters. Most
 * methods follow the same path: make the call, treat an HTTP error or a null body as failure,
 * check a server success flag where the response has one, map the body into app models, and turn
 * any thrown exception into a failure. Track playback URLs are memoized in a map held by the
 * companion object, so every instance of the class reads and fills the same cache.
 */
package com.music.teezerprime.data.repository

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.music.teezerprime.BuildConfig
import com.music.teezerprime.constants.ServerSettings
import com.music.teezerprime.data.api.AlbumDetailsRequest
import com.music.teezerprime.data.api.ArtistDetailsRequest
import com.music.teezerprime.data.api.DeezerApi
import com.music.teezerprime.data.api.FollowArtistRequest
import com.music.teezerprime.data.api.LocationApi
import com.music.teezerprime.data.api.MusicApi
import com.music.teezerprime.data.api.PlaylistDetailsResponse
import com.music.teezerprime.data.api.RecentDataResponse
import com.music.teezerprime.data.api.RecentTrackRequest
import com.music.teezerprime.data.api.RemoveTrackRequest
import com.music.teezerprime.data.api.ToggleAlbumFavoriteRequest
import com.music.teezerprime.data.api.TogglePlaylistLibraryRequest
import com.music.teezerprime.data.api.ToggleTrackFavoriteRequest
import com.music.teezerprime.data.api.TrackIdItem
import com.music.teezerprime.data.api.TrackPositionItem
import com.music.teezerprime.data.api.UpdatePlaylistRequest
import com.music.teezerprime.data.api.VerifyPurchaseRequest
import com.music.teezerprime.data.api.VerifyPurchaseResponse
import com.music.teezerprime.data.firebase.FirebasePricingService
import com.music.teezerprime.data.model.Album
import com.music.teezerprime.data.model.AlbumPage
import com.music.teezerprime.data.model.AlbumPageTypeAdapter
import com.music.teezerprime.data.model.AlbumTracksDetailsResponse
import com.music.teezerprime.data.model.AlbumTypeAdapter
import com.music.teezerprime.data.model.Artist
import com.music.teezerprime.data.model.ArtistAlbumPage
import com.music.teezerprime.data.model.ArtistFullDetailsResponse
import com.music.teezerprime.data.model.DeezerArtist
import com.music.teezerprime.data.model.HomeData
import com.music.teezerprime.data.model.LibraryData
import com.music.teezerprime.data.model.Playlist
import com.music.teezerprime.data.model.PricingResponse
import com.music.teezerprime.data.model.SearchResults
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.data.model.TrackAlbumPage
import com.music.teezerprime.data.model.VideoItem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds no per-user state of its own: user ids and country codes are passed into each call, and
 * the only mutable state is the companion's playback URL cache.
 */
class MusicRepository {

    /**
     * Used only by getPricing; pricing does not go through the OkHttp client or any Retrofit
     * service below.
     */
    private val firebasePricing = FirebasePricingService()

    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // In a debug build, BODY level logs headers and full bodies for every call made through
        // this client; a release build logs none.
        level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    /**
     * Built once per repository and reused by every Retrofit service here and by
     * createUserAbonnement. The read timeout is twice the connect and write timeouts. Interceptors
     * run in the order they are added, so the logging interceptor sees each request before
     * ResponseInterceptor does, and sees each response after ResponseInterceptor has returned it.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .addInterceptor(ResponseInterceptor())
        .build()

    /**
     * Only the backend service uses this instance. Album and AlbumPage bodies from that service
     * are read through the registered adapters rather than by Gson's default reflection.
     */
    private val gson = GsonBuilder()
        .registerTypeAdapter(Album::class.java, AlbumTypeAdapter())
        .registerTypeAdapter(AlbumPage::class.java, AlbumPageTypeAdapter())
        .create()

    /**
     * Every backend endpoint in MusicApi resolves against this base URL, so changing what
     * ServerSettings.url returns moves all of them together.
     */
    private val musicApi = Retrofit.Builder()
        .baseUrl(ServerSettings.url("https://api.streamhub.example/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(MusicApi::class.java)

    /**
     * Uses a plain GsonConverterFactory with default Gson, so the custom Album adapters do not
     * apply to Deezer responses.
     */
    private val deezerApi = Retrofit.Builder()
        .baseUrl(ServerSettings.url("https://api.deezer.com/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(DeezerApi::class.java)

    /**
     * Shares the same client as the other services, so its calls get the same timeouts and
     * interceptors.
     */
    private val locationApi = Retrofit.Builder()
        .baseUrl(ServerSettings.url("https://ipapi.co/"))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(LocationApi::class.java)

    /**
     * Returns the country field of the geolocation body as it arrives. A non-2xx status or a null
     * body gives a generic failure, and an exception such as a timeout is returned as the failure
     * itself.
     */
    suspend fun detectUserCountry(): Result<String> {
        return try {
            Log.d("MusicRepository", "Detecting user country via IP geolocation")
            val response = locationApi.getLocationInfo()

            // Both conditions are needed: a 2xx response can still have a null body, and the !! on
            // the next line relies on the second check.
            if (response.isSuccessful && response.body() != null) {
                val country = response.body()!!.country
                Log.d("MusicRepository", "Detected country: $country")
                Result.success(country)
            } else {
                Log.e("MusicRepository", "Failed to detect country - ${response.code()}")
                Result.failure(Exception("Failed to detect location"))
            }
        } catch (e: Exception) {
            Log.e("MusicRepository", "Exception detecting country: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * A null country is passed straight to the service call. Failures come from three places: an
     * HTTP error, a server flag other than 1, and an exception.
     */
    suspend fun getHomeData(userId: Long, country: String?): Result<HomeData> {
        return try {
            Log.d("MusicRepository", "Fetching home data for userId: $userId, country: $country")
            val response = musicApi.getHomeData(userId = userId, country = country)
            Log.d("MusicRepository", "Response code: ${response.code()}, isSuccessful: ${response.isSuccessful}")

            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                Log.d("MusicRepository", "API Response - success: ${apiResponse.success}, message: ${apiResponse.message}")

                // The server can answer 200 with success set to 0. That case becomes a failure
                // carrying the server's own message, not a server-error message.
                if (apiResponse.success == 1) {
                    val homeData = apiResponse.toHomeData()
                    Log.d("MusicRepository", "Home data converted successfully")
                    Result.success(homeData)
                } else {
                    Log.e("MusicRepository", "API returned success=0: ${apiResponse.message}")
                    Result.failure(Exception(apiResponse.message))
                }
            } else {
                // The error body is read only for the log line. The returned failure carries just
                // the status code, e.g. "Server error: 500".
                val errorBody = response.errorBody()?.string()
                Log.e("MusicRepository", "Failed to load home data - ${response.code()}: $errorBody")
                Result.failure(Exception("Server error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("MusicRepository", "Exception loading home data: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * A missing tracks list in a successful body becomes an empty list, so callers cannot tell an
     * empty playlist from an absent field.
     */
    suspend fun getPlaylistTracks(playlistId: Long, userId: Long): Result<List<Track>> {
        return try {
            val response = musicApi.getPlaylistTracks(playlistId = playlistId, userId = userId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.tracks ?: emptyList())
            } else {
                Result.failure(Exception("Failed to fetch playlist tracks"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Handles the response the same way as getPlaylistTracks but calls a different backend
     * endpoint, getPlaylistTracksData. A missing tracks list likewise becomes empty.
     */
    suspend fun getPlaylistTracksFromTracksPhp(playlistId: Long, userId: Long): Result<List<Track>> {
        return try {
            val response = musicApi.getPlaylistTracksData(playlistId = playlistId, userId = userId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.tracks ?: emptyList())
            } else {
                Result.failure(Exception("Failed to fetch playlist tracks from tracks.php"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Accepts either of two list fields in the body, so both response shapes give a track list.
     */
    suspend fun getFavoriteTracks(userId: Long): Result<List<Track>> {
        return try {
            val response = musicApi.getFavoriteTracks(userId = userId)
            if (response.isSuccessful && response.body() != null) {
                // The tracks field wins whenever it is non-null, even if empty. fav_tracks is read
                // only when tracks is null, and an empty list only when both are null.
                val tracks = response.body()!!.tracks
                    ?: response.body()!!.fav_tracks
                    ?: emptyList<Track>()
                Result.success(tracks)
            } else {
                Result.failure(Exception("Failed to fetch favorite tracks"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends the ids in a request object and returns the body unchanged. AlbumPage is decoded
     * through AlbumPageTypeAdapter because this service uses the custom Gson.
     */
    suspend fun getAlbumTracks(albumId: Long, userId: Long): Result<AlbumPage> {
        return try {
            val request = AlbumDetailsRequest(album_id = albumId, user_id = userId)
            val response = musicApi.getAlbumTracks(request)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Failed to fetch album tracks"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Calls the same endpoint as getAlbumTracksDetails, but reshapes the result into one
     * TrackAlbumPage per track. A null userId is passed through to the call.
     */
    suspend fun getAlbumTracksByPage(albumId: Long, userId: Long?): Result<List<TrackAlbumPage>> {
        return try {
            val response = musicApi.getAlbumTracksByPage(albumId = albumId, userId = userId)
            // If the tracks field is null, the result is an empty list rather than a failure.
            // Contributors stay null when a track has no artist list.
            if (response.isSuccessful && response.body() != null) {
                // Each track gets a minimal AlbumPage. Its id falls back to 0, and the track
                // cover fills both cover sizes. isFavorite is copied from the track's isFavTrack
                // flag, not from album data.
                val tracks = response.body()!!.tracks?.map { trackApi ->
                    TrackAlbumPage(
                        id = trackApi.trackId,
                        title = trackApi.trackTitle,
                        duration = trackApi.trackDuration,
                        preview = trackApi.trackPlaybackUrl,
                        contributors = trackApi.artistTrack?.map { artistApi ->
                            ArtistAlbumPage(
                                id = artistApi.id,
                                name = artistApi.name
                            )
                        },
                        album = AlbumPage(
                            id = trackApi.trackAlbumId ?: 0,
                            title = trackApi.trackAlbumName,
                            cover = trackApi.trackCover,
                            coverXl = trackApi.trackCover,
                            tracks = null,
                            releaseDate = null,
                            contributors = null,
                            label = null,
                            isFavorite = trackApi.isFavTrack ?: false
                        )
                    )
                } ?: emptyList()
                // Track order follows the server's list. No sorting or de-duplication is done
                // here.
                Result.success(tracks)
            } else {
                Result.failure(Exception("Failed to fetch album tracks by page"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Uses the same endpoint as getAlbumTracksByPage but returns the raw response object, for
     * callers that need fields dropped by that method's mapping.
     */
    suspend fun getAlbumTracksDetails(albumId: Long, userId: Long?): Result<AlbumTracksDetailsResponse> {
        return try {
            val response = musicApi.getAlbumTracksByPage(albumId = albumId, userId = userId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Failed to fetch album details from data_album_track.php"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * The request object is sent as the call body and the full artist response is returned
     * unmapped.
     */
    suspend fun getArtistDetails(artistId: Long, userId: Long): Result<ArtistFullDetailsResponse> {
        return try {
            val request = ArtistDetailsRequest(artist_id = artistId, user_id = userId)
            val response = musicApi.getArtistDetails(request)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Failed to fetch artist details (POST)"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Flattens the server's search body into SearchResults. Every category is read from the top
     * level first and from the nested results object second. If both are missing, that category is
     * an empty list, not a failure.
     */
    suspend fun searchMusic(query: String, userId: Long): Result<SearchResults> {
        return try {
            val response = musicApi.searchMusic(query, userId)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Each list falls back to the nested "results" object when missing at the top level
                val titles = body.titles ?: body.results?.titles
                val albums = body.albums ?: body.results?.albums
                val playlists = body.playlists ?: body.results?.playlists
                val artists = body.artists ?: body.results?.artists
                // Null text fields become empty strings, and null nested artist ids become 0.
                // Track covers prefer coverBig and then coverMedium, while album covers prefer
                // coverMedium and then coverBig. Artists inside tracks and albums take
                // picture_medium from pictureXl, but top-level artists take it from pictureMedium.
                // Favourite flags default to false, and a playlist's isFavPlaylist becomes
                // isInLibrary.
                Result.success(
                    SearchResults(
                        tracks = (titles ?: emptyList()).map { track ->
                            Track(
                                trackId = track.id,
                                trackTitle = track.title ?: "",
                                artist = track.artist?.map { artist ->
                                    Artist(id = artist.id ?: 0, name = artist.name ?: "", picture_medium = artist.pictureXl)
                                },
                                trackCover = track.album?.coverBig ?: track.album?.coverMedium ?: "",
                                duration = track.duration,
                                previewUrl = track.preview,
                                isFavorite = track.isFavTrack ?: false
                            )
                        },
                        albums = (albums ?: emptyList()).map { album ->
                            Album(
                                albumId = album.id,
                                albumTitle = album.title ?: "",
                                coverAlbum = album.coverMedium ?: album.coverBig ?: "",
                                artist = (album.artist ?: emptyList()).map { artist ->
                                    Artist(id = artist.id ?: 0, name = artist.name ?: "", picture_medium = artist.pictureXl)
                                },
                                isFavorite = album.isFavAlbum ?: false
                            )
                        },
                        playlists = (playlists ?: emptyList()).map { playlist ->
                            Playlist(
                                playlistId = playlist.playlistId,
                                playlistName = playlist.playlistName ?: "",
                                playlistCover = playlist.playlistCover,
                                playlistDesc = playlist.playlistDesc,
                                userPlaylistName = playlist.userPlaylistName,
                                isInLibrary = playlist.isFavPlaylist ?: false
                            )
                        },
                        artists = (artists ?: emptyList()).map { artist ->
                            Artist(
                                id = artist.id,
                                name = artist.name ?: "",
                                picture_medium = artist.pictureMedium
                            )
                        }
                    )
                )
            } else {
                Result.failure(Exception("Search failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A missing items field in a successful body gives an empty list. Video results are returned
     * as the server's own VideoItem objects, with no mapping.
     */
    suspend fun searchVideos(query: String): Result<List<VideoItem>> {
        return try {
            val response = musicApi.searchVideos(query = query)
            if (response.isSuccessful && response.body() != null) {
                val items = response.body()!!.items ?: emptyList()
                Result.success(items)
            } else {
                Result.failure(Exception("Video search failed"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Here isFavorite is the state before the toggle, and it picks the action.
     */
    suspend fun toggleFavorite(itemId: Long, itemType: String, userId: Long, isFavorite: Boolean): Result<Boolean> {
        return try {
            // Example: isFavorite = true sends "remove_favorite", and on success the method
            // returns false, the new state.
            val action = if (isFavorite) "remove_favorite" else "add_favorite"
            val response = musicApi.toggleFavorite(action, itemId, itemType, userId)
            // Only the HTTP status is checked here. The body is never read, so a 2xx answer counts
            // as success whatever the server says inside it.
            if (response.isSuccessful) {
                Result.success(!isFavorite)
            } else {
                Result.failure(Exception("Failed to toggle favorite"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the server's integer success value unchanged. Callers must read its meaning
     * themselves, because this method does not turn it into a Boolean.
     */
    suspend fun toggleTrackFavorite(userId: Long, trackId: Long): Result<Int> {
        return try {
            val request = ToggleTrackFavoriteRequest(user_id = userId, track_id = trackId)
            val response = musicApi.toggleTrackFavorite(request)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.success)
            } else {
                Result.failure(Exception("Failed to toggle track favorite"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Mirrors toggleTrackFavorite for albums: the raw integer from the body is the result.
     */
    suspend fun toggleAlbumFavorite(userId: Long, albumId: Long): Result<Int> {
        return try {
            val request = ToggleAlbumFavoriteRequest(user_id = userId, album_id = albumId)
            val response = musicApi.toggleAlbumFavorite(request)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.success)
            } else {
                Result.failure(Exception("Failed to toggle album favorite"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Checks the shared cache first, so a URL fetched once for a trackId is reused by every later
     * call in the process without a network request.
     */
    suspend fun getTrackPlaybackUrl(trackId: Long): Result<String> {
        return try {
            // The return inside try leaves the method at once. A cache hit never touches the
            // network.
            val cachedUrl = playbackUrlCache[trackId]
            if (cachedUrl != null) {
                return Result.success(cachedUrl)
            }

            val response = musicApi.getTrackPlaybackUrl(trackId)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                // Failures are not cached, so the next call for the same trackId tries the server
                // again.
                if (body.success) {
                    // Only a non-null URL from a successful body is stored. If success is true but
                    // track_url is null, the result is a failure carrying the server's message.
                    body.track_url?.let { trackUrl ->
                        playbackUrlCache[trackId] = trackUrl
                        Result.success(trackUrl)
                    } ?: Result.failure(Exception(body.message ?: "Track not available"))
                } else {
                    Result.failure(Exception(body.message ?: "Track not available"))
                }
            } else {
                Result.failure(Exception("Failed to fetch playback URL"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Video Playback API ──────────────────────────────────────────────────────

    suspend fun getVideoPlaybackUrl(videoId: String): Result<String> {
        // Unlike track URLs, video URLs are not cached: each call asks the server again. A success
        // flag with a null URL counts as failure.
        return try {
            val response = musicApi.getVideoPlaybackUrl(videoId)
            if (response.isSuccessful && response.body() != null) {
                val body = response.body()!!
                if (body.success && body.track_url != null) {
                    Result.success(body.track_url)
                } else {
                    Result.failure(Exception(body.message ?: "Playback not found"))
                }
            } else {
                Result.failure(Exception("Network error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Subscription API ───────────────────────────────────────────────────────────

    suspend fun createUserAbonnement(
        userId: Long,
        sectionId: Int,
        transactionId: String,
        paymentMethod: String = "GooglePlay",
        status: String = "active"
    ): Result<Boolean> {
        // Sends a form-encoded POST through the shared OkHttpClient directly instead of a Retrofit
        // service, so the same timeouts and interceptors apply. Success requires a 2xx status, a
        // non-blank body, and a success field that reads as true.
        return try {
            // Every field is sent as a string. The payment method and status defaults are used
            // unless the caller overrides them.
            val body = FormBody.Builder()
                .add("user_id", userId.toString())
                .add("section_id", sectionId.toString())
                .add("transaction_id", transactionId)
                .add("payment_method", paymentMethod)
                .add("status", status)
                .build()

            val request = Request.Builder()
                .url(ServerSettings.url("https://api.streamhub.example/createuser_abonnement.php"))
                .post(body)
                .build()

            // execute() runs the call on the calling thread; this function does not switch
            // dispatchers around it.
            val response = okHttpClient.newCall(request).execute()
            // The body is read once, before the status check, so a debug build's log line also
            // shows error bodies. An OkHttp body can be consumed only once.
            val responseBody = response.body?.string()

            if (BuildConfig.DEBUG) Log.d("MusicRepository", "createUserAbonnement response: $responseBody")

            // A non-2xx status fails with the code even if the body says otherwise.
            if (!response.isSuccessful) {
                return Result.failure(Exception("Server returned ${response.code}"))
            }

            // Checked before parsing so an empty reply gives a clear failure instead of a parser
            // exception.
            if (responseBody.isNullOrBlank()) {
                return Result.failure(Exception("Empty response from server"))
            }

            // Parse JSON manually to handle `success` field which may be a number or a boolean
            val json = JsonParser.parseString(responseBody).asJsonObject
            // Examples: "success": 1 gives true, "success": true gives true, "success": 2 or a
            // string such as "1" gives false, and a missing success field gives false. A body that
            // is not a JSON object makes parsing throw, and the catch returns that exception.
            val isSuccess = when {
                json.has("success") -> {
                    val successElement = json.get("success")
                    when {
                        // For a numeric value, asInt truncates a fractional number, so 1.5 also
                        // reads as 1 and counts as success.
                        successElement.isJsonPrimitive && successElement.asJsonPrimitive.isNumber -> successElement.asInt == 1
                        successElement.isJsonPrimitive && successElement.asJsonPrimitive.isBoolean -> successElement.asBoolean
                        else -> false
                    }
                }
                else -> false
            }

            if (isSuccess) {
                Result.success(true)
            } else {
                // Without a message field, the failure text ends with "Unknown".
                val message = if (json.has("message")) json.get("message").asString else "Unknown"
                Result.failure(Exception("createUserAbonnement failed: $message"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the server's is_premium flag. A reachable server that answers "not premium" gives
     * success(false), which is different from a failure.
     */
    suspend fun checkAbonnementStatus(userId: Long): Result<Boolean> {
        return try {
            val response = musicApi.checkAbonnementStatus(userId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.is_premium)
            } else {
                Result.failure(Exception("Failed to check abonnement status"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Fills the shared playback URL cache ahead of time and returns nothing. Callers learn nothing
     * about which ids failed.
     */
    suspend fun prefetchTrackPlaybackUrls(trackIds: List<Long>) {
        // toSet removes duplicate ids, so a list like [4, 4, 9] makes at most two requests.
        // Requests run one after another in set order, not in parallel.
        trackIds.toSet().forEach { trackId ->
            if (playbackUrlCache.containsKey(trackId)) return@forEach
            try {
                val response = musicApi.getTrackPlaybackUrl(trackId)
                val body = response.body()
                // The safe call plus == true treats a null body as not successful. Only non-null
                // URLs are stored, the same rule getTrackPlaybackUrl applies.
                if (response.isSuccessful && body?.success == true) {
                    body.track_url?.let { trackUrl -> playbackUrlCache[trackId] = trackUrl }
                }
            } catch (_: Exception) {
                // Prefetch failures are ignored
            }
        }
    }

    /**
     * Only the playlist id is sent; no user id is passed for this call. The body is returned
     * unmapped.
     */
    suspend fun getPlaylistDetails(playlistId: Long): Result<PlaylistDetailsResponse> {
        return try {
            val response = musicApi.getPlaylistDetails(playlistId = playlistId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Failed to fetch playlist details"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the raw integer success value from the server, like the other toggle methods that
     * take request objects.
     */
    suspend fun togglePlaylistLibrary(playlistId: Long, userId: Long): Result<Int> {
        return try {
            val request = TogglePlaylistLibraryRequest(user_id = userId, playlist_id = playlistId)
            val response = musicApi.togglePlaylistLibrary(request)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.success)
            } else {
                Result.failure(Exception("Failed to toggle playlist library"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends at most the first ten ids, as one comma-separated string.
     */
    suspend fun getRecommendations(trackIds: List<Long>, userId: Long): Result<List<Track>> {
        return try {
            // Example: [5, 7, 9] becomes "5,7,9". An empty list becomes an empty string and is
            // still sent.
            val trackIdsString = trackIds.take(10).joinToString(",")
            val response = musicApi.getRecommendations(trackIdsString, userId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.tracks ?: emptyList())
            } else {
                Result.failure(Exception("Failed to fetch recommendations"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Builds the library from three separate calls. A failed or empty response only empties its
     * own section, so the result is a success unless a call throws.
     */
    suspend fun getLibrary(userId: Long): Result<LibraryData> {
        return try {
            // The three requests run one after another. An exception in any of them skips the rest
            // and fails the whole result.
            val favAlbumsResponse = musicApi.getFavoriteAlbums(userId = userId)
            val playlistsResponse = musicApi.getUserPlaylists(userId = userId)
            val artistsResponse = musicApi.getFavoriteArtists(userId = userId)

            // Each section falls back to an empty list on an HTTP error, a null body, or a null
            // list field. These cases look the same to the caller as a section that is truly
            // empty.
            val favAlbums = if (favAlbumsResponse.isSuccessful && favAlbumsResponse.body() != null) {
                favAlbumsResponse.body()!!.album ?: emptyList()
            } else emptyList()

            val playlists = if (playlistsResponse.isSuccessful && playlistsResponse.body() != null) {
                playlistsResponse.body()!!.playlist ?: emptyList()
            } else emptyList()

            val artists = if (artistsResponse.isSuccessful && artistsResponse.body() != null) {
                artistsResponse.body()!!.artist ?: emptyList()
            } else emptyList()

            // Sections are passed through as the server returns them, with no mapping or
            // filtering.
            Result.success(
                LibraryData(
                    albums = favAlbums,
                    playlists = playlists,
                    artists = artists
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the server's integer success value directly; this method does no follow/unfollow
     * state logic of its own.
     */
    suspend fun followArtist(userId: Long, artistId: Long): Result<Int> {
        return try {
            val request = FollowArtistRequest(user_id = userId, artist_id = artistId)
            val response = musicApi.followArtist(request)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.success)
            } else {
                Result.failure(Exception("Failed to follow artist"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Resolves to the new playlist's id. The server must report success and also supply a non-null
     * playlist_id.
     */
    suspend fun createPlaylist(userId: Long, playlistName: String): Result<Long> {
        return try {
            val response = musicApi.createPlaylist(userId = userId, playlistName = playlistName)
            if (response.isSuccessful && response.body() != null) {
                val createResponse = response.body()!!
                // A success flag without an id is still a failure, with the server's message or a
                // default text.
                if (createResponse.success && createResponse.playlist_id != null) {
                    Result.success(createResponse.playlist_id)
                } else {
                    Result.failure(Exception(createResponse.message ?: "Failed to create playlist"))
                }
            } else {
                Result.failure(Exception("Failed to create playlist"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends the whole playlist state in one request. The caller passes name and description every
     * time, even when only one of them changes.
     */
    suspend fun updatePlaylist(
        playlistId: Long,
        userId: Long,
        playlistName: String,
        playlistDesc: String,
        playlistCover: String? = null,
        tracks: List<Track> = emptyList()
    ): Result<Boolean> {
        return try {
            // Track order is kept. With the default empty list, the request sends an empty
            // tracks list.
            val trackIds = tracks.map { TrackIdItem(track_id = it.trackId) }
            // A null playlistCover is passed on as a null image_url in the request.
            val request = UpdatePlaylistRequest(
                playlist_id = playlistId,
                playlist_name = playlistName,
                description = playlistDesc,
                image_url = playlistCover,
                tracks = trackIds,
                user_id = userId
            )
            val response = musicApi.updatePlaylist(request)
            if (response.isSuccessful && response.body() != null) {
                val updateResponse = response.body()!!
                // Only isSuccess decides the outcome. There is no message-text fallback here,
                // unlike the track position and removal methods.
                if (updateResponse.isSuccess) {
                    Result.success(true)
                } else {
                    Result.failure(Exception(updateResponse.message ?: "Failed to update playlist"))
                }
            } else {
                Result.failure(Exception("Failed to update playlist"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * A missing tracks list in a successful body gives an empty list.
     */
    suspend fun getRecentTracks(userId: Long): Result<List<Track>> {
        return try {
            val response = musicApi.getRecentTracks(userId = userId)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.tracks ?: emptyList())
            } else {
                Result.failure(Exception("Failed to fetch recent tracks"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Needs a server flag of exactly 1. Any other value becomes a failure with the server's
     * message.
     */
    suspend fun addTrackToPlaylist(playlistId: Long, trackId: Long): Result<Boolean> {
        return try {
            val response = musicApi.addTrackToPlaylist(playlistId = playlistId, trackId = trackId)
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                if (apiResponse.success == 1) {
                    Result.success(true)
                } else {
                    Result.failure(Exception(apiResponse.message ?: "Failed to add track"))
                }
            } else {
                Result.failure(Exception("Failed to add track to playlist"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns the data list from the Deezer response unchanged. Despite the name, no country value
     * is passed to the call here.
     */
    suspend fun getTopArtistsByCountry(limit: Int = 36): Result<List<DeezerArtist>> {
        return try {
            val response = deezerApi.getTopArtistsByCountry(limit)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.data)
            } else {
                Result.failure(Exception("Failed to fetch top artists"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Searches artists on Deezer and returns the data list from the response, capped by limit (36
     * by default).
     */
    suspend fun searchArtistsDeezer(query: String, limit: Int = 36): Result<List<DeezerArtist>> {
        return try {
            val response = deezerApi.searchArtists(query, limit)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.data)
            } else {
                Result.failure(Exception("Failed to search artists"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns similar artists from Deezer for artistId, up to limit (18 by default).
     */
    suspend fun getSimilarArtistsDeezer(artistId: Long, limit: Int = 18): Result<List<DeezerArtist>> {
        return try {
            val response = deezerApi.getSimilarArtists(artistId, limit)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.data)
            } else {
                Result.failure(Exception("Failed to fetch similar artists"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ─── Pricing API ───────────────────────────────────────────────────────────

    suspend fun getPricing(country: String?): Result<PricingResponse> {
        // Delegates to the pricing service and reshapes only its success value. A failure from the
        // service passes through map unchanged.
        return try {
            // A null country is sent blank, which finds no price and so falls back to US.
            val result = firebasePricing.getPricing(country.orEmpty())
            // Each successful value is destructured into a country code and pricing info, and the
            // response is always built with success set to true.
            result.map { (countryCode, pricingInfo) ->
                PricingResponse(success = true, countryCode = countryCode, pricing = pricingInfo)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the other methods, there is no Result or try/catch here: the raw Retrofit Response
     * comes back, and exceptions reach the caller.
     */
    suspend fun verifyGooglePurchase(request: VerifyPurchaseRequest): Response<VerifyPurchaseResponse> {
        return musicApi.verifyGooglePurchase(request)
    }

    // ─── Recent Activity API ─────────────────────────────────────────────────────

    suspend fun getRecentActivity(userId: Long): Result<RecentDataResponse> {
        // Sends the user id in a one-entry map as the request argument and returns the body
        // unmapped.
        return try {
            val response = musicApi.getRecentData(mapOf("user_id" to userId))
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception("Failed to fetch recent data"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun addRecentTrack(userId: Long, trackId: Long, sourceId: Long?, sourceType: String?): Result<Boolean> {
        return try {
            val req = RecentTrackRequest(
                user_id = userId, track_id = trackId, source_id = sourceId, source_type = sourceType
            )
            val response = musicApi.addRecentTrack(req)
            if (response.isSuccessful && response.body() != null) {
                // An HTTP success with a server flag other than 1 gives success(false), not a
                // failure. Callers must check the Boolean as well as the Result.
                Result.success(response.body()!!.success == 1)
            } else {
                Result.failure(Exception("Failed to add recent track"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Positions come from list order, not from any field on Track. The caller must pass the full,
     * already reordered list.
     */
    suspend fun updateTrackPositions(tracks: List<Track>): Result<Boolean> {
        return try {
            // Positions are 1-based: a list [a, b, c] sends a at 1, b at 2 and c at 3.
            val positions = tracks.mapIndexed { index, track ->
                TrackPositionItem(track_id = track.trackId, position = index + 1)
            }
            val response = musicApi.updateTrackPositions(positions)
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                // A success message is accepted even when the success flag is not 1
                if (apiResponse.success == 1 || apiResponse.message?.contains("succès", ignoreCase = true) == true) {
                    Result.success(true)
                } else {
                    Result.failure(Exception(apiResponse.message ?: "Failed to update track positions"))
                }
            } else {
                Result.failure(Exception("Failed to update track positions: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("MusicRepository", "Exception updating track positions", e)
            Result.failure(e)
        }
    }

    /**
     * Removal has two success paths: a flag of exactly 1, or a message containing "success" in any
     * case.
     */
    suspend fun removeTrackFromPlaylist(playlistId: Long, trackId: Long): Result<Boolean> {
        return try {
            val request = RemoveTrackRequest(playlist_id = playlistId, track_id = trackId)
            val response = musicApi.removeTrackFromPlaylist(request)
            if (response.isSuccessful && response.body() != null) {
                val apiResponse = response.body()!!
                // A success message is accepted even when the success flag is not 1
                if (apiResponse.success == 1 || apiResponse.message?.contains("success", ignoreCase = true) == true) {
                    Result.success(true)
                } else {
                    Result.failure(Exception(apiResponse.message ?: "Failed to remove track"))
                }
            } else {
                Result.failure(Exception("Failed to remove track: ${response.code()}"))
            }
        } catch (e: Exception) {
            Log.e("MusicRepository", "Exception removing track", e)
            Result.failure(e)
        }
    }

    companion object {
        /**
         * Lives in the companion object, so the cache survives across repository instances for the
         * life of the process. Nothing in this class removes entries. ConcurrentHashMap lets
         * getTrackPlaybackUrl and prefetchTrackPlaybackUrls read and write it from different
         * coroutines at the same time.
         */
        private val playbackUrlCache = ConcurrentHashMap<Long, String>()
    }
}
