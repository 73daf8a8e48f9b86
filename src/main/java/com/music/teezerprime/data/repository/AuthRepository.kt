/*
 * Sends the three sign-in requests (email login, registration, Google sign-in) through one
 * Retrofit client and passes each through a shared wrapper that turns the HTTP outcome into a
 * Result.
 */
package com.music.teezerprime.data.repository

import com.music.teezerprime.constants.ServerSettings
import com.music.teezerprime.data.api.AuthApi
import com.music.teezerprime.data.model.AuthResponse
import com.music.teezerprime.data.model.GoogleAuthData
import com.music.teezerprime.data.model.LoginCredentials
import com.music.teezerprime.data.model.RegisterCredentials
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Wraps AuthApi, which posts to the same server as MusicApi. A non-2xx response, a missing body or
 * an exception becomes a failure; the server's own success flag is left to the caller.
 */
class AuthRepository {

    /**
     * Built once per repository; the base URL goes through ServerSettings.url when the instance is
     * created, so a teezer.server value set later does not reach it.
     */
    private val authApi = Retrofit.Builder()
        .baseUrl(ServerSettings.url("https://api.streamhub.example/"))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AuthApi::class.java)

    suspend fun login(credentials: LoginCredentials): Result<AuthResponse> =
        call { authApi.login(credentials = credentials) }

    suspend fun register(credentials: RegisterCredentials): Result<AuthResponse> =
        call { authApi.register(credentials = credentials) }

    suspend fun loginWithGoogle(googleData: GoogleAuthData): Result<AuthResponse> =
        call { authApi.loginWithGoogle(googleData = googleData) }

    /**
     * Exceptions from the request, such as network or JSON errors, come back as the failure itself
     * rather than being thrown.
     */
    private suspend fun call(request: suspend () -> Response<AuthResponse>): Result<AuthResponse> {
        return try {
            val response = request()
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                // Covers both non-2xx codes and a 2xx without a body: a 500 gives "Server error:
                // 500", an empty 204 gives "Server error: 204".
                Result.failure(Exception("Server error: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
