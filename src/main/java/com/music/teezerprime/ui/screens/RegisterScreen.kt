/*
 * A sign-up form for email, password, user name and an optional gender, submitted through
 * AuthViewModel.register. Field values live in remembered locals, and any edit clears the error
 * text. Blank required fields are caught before any request. Otherwise the register flow is
 * collected on the main thread, and each result either goes to artist selection or shows a
 * message.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.RegisterCredentials
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(
    navController: NavController,
    authViewModel: AuthViewModel,
    modifier: Modifier = Modifier
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    // Facultatif : null quand aucun choix n'est fait
    var gender by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // isLoading comes from the view model and is passed to the submit button.
    val isLoading by authViewModel.isLoading.collectAsState()
    val scope = rememberCoroutineScope()

    AuthPage(modifier, scrollable = true) {
        Spacer(Modifier.height(40.dp))
        Text("Inscription", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))

        EmailField(email) { email = it; errorMessage = null }
        Spacer(Modifier.height(12.dp))
        PasswordField(password) { password = it; errorMessage = null }
        Spacer(Modifier.height(12.dp))
        AuthField(username, "Nom d'utilisateur", "username") { username = it; errorMessage = null }

        Spacer(Modifier.height(16.dp))
        Text("Genre (facultatif)", color = AppColors.TextSecondary, fontSize = 14.sp, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.fillMaxWidth()) {
            // Tapping the selected chip clears gender to null, and tapping the other one switches
            // to it: null, tap "Homme" gives "Homme", tap "Femme" gives "Femme", tap "Femme" again
            // gives null.
            listOf("Homme", "Femme").forEach { option ->
                FilterChip(
                    selected = gender == option,
                    onClick = { gender = if (gender == option) null else option },
                    label = { Text(option) }
                )
            }
        }

        AuthError(errorMessage)

        Spacer(Modifier.height(20.dp))
        AuthSubmitButton("S'inscrire", isLoading) {
            // isBlank also rejects fields made only of spaces; gender is not checked because null
            // is allowed.
            if (email.isBlank() || password.isBlank() || username.isBlank()) {
                errorMessage = "Veuillez remplir tous les champs"
            } else {
                // Dispatchers.Main : la navigation exige le thread principal
                scope.launch(Dispatchers.Main) {
                    // Email and user name are sent trimmed; the password is sent exactly as typed.
                    // Every Result the flow emits is handled. On success, popUpTo(0) inclusive
                    // clears the whole back stack, so Back cannot return to this form. On failure,
                    // the exception message is shown, or a fallback when it has none.
                    authViewModel.register(
                        RegisterCredentials(email.trim(), password, username.trim(), gender)
                    ).collect { result ->
                        result
                            // Nouveau compte : choix des artistes avant l'accueil
                            .onSuccess { navController.navigate("select_artists") { popUpTo(0) { inclusive = true } } }
                            .onFailure { errorMessage = it.message ?: "Échec de l'inscription" }
                    }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // popUpTo("welcome") without inclusive removes this screen and anything above welcome, so
        // Back from login returns to welcome.
        TextButton(onClick = { navController.navigate("login") { popUpTo("welcome") } }) {
            Text("Déjà un compte ? Se connecter", color = AppColors.primary)
        }
    }
}
