/*
 * Shows the logo centred on a blue screen for two seconds, then opens "home" or "welcome" based on
 * the view model's authentication flag.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.music.teezerprime.R
import com.music.teezerprime.ui.viewmodel.AuthViewModel

import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    navController: NavController,
    authViewModel: AuthViewModel
) {
    val backgroundColor = Color(0xFF0046FF)
    val isAuthenticated by authViewModel.isAuthenticated
        .collectAsState()

    // The constant key starts this effect once when the screen enters composition, so
    // recompositions caused by the auth flag don't restart the timer.
    LaunchedEffect(true) {
        delay(2_000)
        // The delegated state is read here, after the delay, so the choice uses the flag's value
        // at that moment.
        val destination = if (isAuthenticated) "home" else "welcome"
        navController.navigate(destination) {
            // The inclusive pop also removes "splash", so pressing back from the destination won't
            // reopen this screen.
            popUpTo("splash") { inclusive = true }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_teezer),
            contentDescription = "Logo Teezer Prime",
            modifier = Modifier.size(120.dp)
        )
    }
}
