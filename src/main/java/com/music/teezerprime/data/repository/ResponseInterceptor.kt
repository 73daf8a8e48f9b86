/*
 * Logs failed HTTP responses as warnings without altering them, so callers still receive and
 * handle every response themselves.
 */
package com.music.teezerprime.data.repository

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sits on MusicRepository's shared client and passes every response on unchanged; a non-2xx
 * response is logged with its URL.
 */
class ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (!response.isSuccessful) {
            Log.w("ResponseInterceptor", "HTTP ${response.code} for ${request.url}")
        }
        return response
    }
}
