/*
 * Retrofit GET to the json/ path, parsed into an IPInfoResponse inside a Response.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.IPInfoResponse

import retrofit2.Response
import retrofit2.http.GET

interface LocationApi {
    @GET("json/")
    suspend fun getLocationInfo(): Response<IPInfoResponse>
}
