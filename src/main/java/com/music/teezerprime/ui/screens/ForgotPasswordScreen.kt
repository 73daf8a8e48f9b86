/*
 * Shows a password-reset form with one email field. A non-blank entry or the back link both return
 * to the login screen, and a blank entry shows an inline error instead.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors

@Composable
fun ForgotPasswordScreen(navController: NavController) {
    var email by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Retour à la connexion, qu'elle soit ou non dans la pile
    val backToLogin = {
        navController.navigate("login") { popUpTo("login") { inclusive = true } }
    }

    AuthPage {
        Text("Mot de passe oublié", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text("Saisissez l'e-mail de votre compte.", color = AppColors.TextSecondary, fontSize = 14.sp)
        Spacer(Modifier.height(24.dp))

        // Each edit also clears any shown error, so the message disappears as soon as the user
        // types.
        EmailField(email) { email = it; errorMessage = null }

        AuthError(errorMessage)

        Spacer(Modifier.height(20.dp))
        AuthSubmitButton("Valider") {
            // isBlank also rejects whitespace-only input such as three spaces.
            if (email.isBlank()) {
                errorMessage = "Veuillez saisir votre e-mail"
            } else {
                backToLogin()
            }
        }

        Spacer(Modifier.height(12.dp))
        // Same navigation as a valid submit, with no field check.
        TextButton(onClick = backToLogin) {
            Text("Retour à la connexion", color = AppColors.primary)
        }
    }
}
