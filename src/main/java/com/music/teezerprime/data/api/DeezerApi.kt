/*
 * Retrofit suspend calls to the Deezer API for artist search, related artists and the artist
 * chart, all decoded into DeezerSearchResponse. Each has a default result limit, and returns the
 * raw Response, so callers check the status and body themselves.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.DeezerSearchResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface DeezerApi {

    @GET("search/artist")
    suspend fun searchArtists(
        @Query("q") query: String,
        @Query("limit") limit: Int = 36
    ): Response<DeezerSearchResponse>

    @GET("artist/{artistId}/related")
    suspend fun getSimilarArtists(
        @Path("artistId") artistId: Long,
        @Query("limit") limit: Int = 18
    ): Response<DeezerSearchResponse>

    @GET("chart/0/artists")
    suspend fun getTopArtistsByCountry(
        @Query("limit") limit: Int = 36
    ): Response<DeezerSearchResponse>
}
