/*
 * Retrofit suspend endpoints for email/password login, registration and Google sign-in, all
 * posting to the same authentification.php path and told apart only by the action query parameter,
 * whose defaults select the mobile variants. Each returns the raw Retrofit Response, so callers
 * must check the HTTP status and a possibly null body before reading the AuthResponse.
 */
package com.music.teezerprime.data.api

import com.music.teezerprime.data.model.AuthResponse
import com.music.teezerprime.data.model.GoogleAuthData
import com.music.teezerprime.data.model.LoginCredentials
import com.music.teezerprime.data.model.RegisterCredentials
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface AuthApi {

    // ------- LOGIN EMAIL/MDP -------
    @POST("authentification.php")
    suspend fun login(
        @Query("action") action: String = "login_mobil",
        @Body credentials: LoginCredentials
    ): Response<AuthResponse>

    // ------- REGISTER EMAIL/MDP -------
    @POST("authentification.php")
    suspend fun register(
        @Query("action") action: String = "register_mobil",
        @Body credentials: RegisterCredentials
    ): Response<AuthResponse>

    // ------- LOGIN/REGISTER VIA GOOGLE -------
    @POST("authentification.php")
    suspend fun loginWithGoogle(
        @Query("action") action: String = "get_login_register_via_google",
        @Body googleData: GoogleAuthData
    ): Response<AuthResponse>
}
