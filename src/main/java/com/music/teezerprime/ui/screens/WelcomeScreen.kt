/*
 * Draws the start screen inside AuthPage: the logo, the app name, a tagline and two full-width
 * buttons. The register button gets the AuthSubmitButton style and the login button an outlined
 * one. Both only navigate, by route name, and no state is read or written here.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.music.teezerprime.R
import com.music.teezerprime.constants.AppColors

@Composable
fun WelcomeScreen(navController: NavController) {
    AuthPage {
        Image(
            painter = painterResource(id = R.drawable.ic_teezer),
            contentDescription = "Logo Teezer Prime",
            modifier = Modifier.size(120.dp)
        )
        Spacer(Modifier.height(24.dp))
        Text("Teezer Prime", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(
            "Des millions de titres, gratuitement.",
            color = AppColors.TextSecondary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(40.dp))
        AuthSubmitButton("S'inscrire") { navController.navigate("register") }
        Spacer(Modifier.height(12.dp))
        // navigate pushes the login route on the back stack, so going back from login returns to
        // this screen.
        OutlinedButton(
            onClick = { navController.navigate("login") },
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) {
            Text("Se connecter", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}
