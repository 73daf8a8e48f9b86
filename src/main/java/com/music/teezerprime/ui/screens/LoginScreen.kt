/*
 * Renders the sign-in form and runs its two ways in: e-mail and password through
 * AuthViewModel.login, or a device Google account through loginWithGoogle. Both collect the
 * returned Flow of Result<String> on the main dispatcher and hand each result to one shared
 * handler. On success that handler clears the back stack to home; on failure it shows the message.
 * Editing a field clears the message, and AuthViewModel's isLoading disables both sign-in buttons.
 * AuthPage, AuthField, EmailField, PasswordField, AuthError and AuthSubmitButton are the pieces
 * that the welcome and auth screens share.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.music.teezerprime.auth.GoogleSignInStandIn
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.LoginCredentials
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Form state is held with remember, so it lasts while the screen stays composed; the coroutine
 * scope shares that lifetime, so a sign-in still being collected is cancelled when the screen
 * leaves composition.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    authViewModel: AuthViewModel,
    modifier: Modifier = Modifier
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val isLoading by authViewModel.isLoading.collectAsState()
    val scope = rememberCoroutineScope()

    // Connexion réussie : l'accueil remplace tout l'écran d'authentification
    // (collecté sur Dispatchers.Main : la navigation exige le thread principal)
    val onResult: (Result<String>) -> Unit = { result ->
        result
            .onSuccess { navController.navigate("home") { popUpTo(0) { inclusive = true } } }
            .onFailure { errorMessage = it.message ?: "Échec de la connexion" }
    }

    AuthPage(modifier) {
        Text("Connexion", color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))

        // Typing in either field clears the error shown.
        EmailField(email) { email = it; errorMessage = null }
        Spacer(Modifier.height(12.dp))
        PasswordField(password) { password = it; errorMessage = null }

        AuthError(errorMessage)

        Spacer(Modifier.height(20.dp))
        AuthSubmitButton("Se connecter", isLoading) {
            // Blank fields stop the request before any coroutine starts; the e-mail is trimmed,
            // but the password is sent exactly as typed, spaces included.
            if (email.isBlank() || password.isBlank()) {
                errorMessage = "Veuillez remplir tous les champs"
            } else {
                scope.launch(Dispatchers.Main) {
                    // collect suspends until the Flow completes, and every Result it emits goes
                    // through onResult.
                    authViewModel.login(LoginCredentials(email.trim(), password)).collect { onResult(it) }
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // Disabled together with the submit button while isLoading is true, so neither button can
        // start another sign-in during a running one.
        OutlinedButton(
            onClick = {
                val account = GoogleSignInStandIn.deviceAccount()
                if (account == null) {
                    // A null account from deviceAccount ends here with a message and no request.
                    errorMessage = "Aucun compte Google disponible"
                } else {
                    // Same path as the e-mail sign-in: collected on the main dispatcher and
                    // handled by onResult.
                    scope.launch(Dispatchers.Main) { authViewModel.loginWithGoogle(account).collect { onResult(it) } }
                }
            },
            enabled = !isLoading,
            modifier = Modifier.fillMaxWidth().height(50.dp)
        ) {
            Text("Continuer avec Google", color = Color.White)
        }

        Spacer(Modifier.height(12.dp))
        // These two links stay enabled while loading.
        TextButton(onClick = { navController.navigate("forgot_password") }) {
            Text("Mot de passe oublié ?", color = AppColors.TextSecondary)
        }
        TextButton(onClick = { navController.navigate("register") }) {
            Text("Pas de compte ? S'inscrire", color = AppColors.primary)
        }
    }
}

/**
 * The page of the welcome and auth screens: centred on the background with a 24 dp margin;
 * [scrollable] for a form that may outgrow the screen.
 */
@Composable
internal fun AuthPage(
    modifier: Modifier = Modifier,
    scrollable: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // The order matters: the background is set before scrolling, so it stays fixed to the full
    // screen, and padding comes after verticalScroll, so the 24 dp margin scrolls with the
    // content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.background)
            .then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
        content = content
    )
}

/**
 * Single-line field of the auth forms, tagged [tag] for the tests; a Password keyboard hides the text.
 */
@Composable
internal fun AuthField(
    value: String,
    label: String,
    tag: String,
    keyboardType: KeyboardType = KeyboardType.Unspecified,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (keyboardType == KeyboardType.Password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth().testTag(tag)
    )
}

@Composable
internal fun EmailField(value: String, onValueChange: (String) -> Unit) =
    AuthField(value, "E-mail", "email", KeyboardType.Email, onValueChange)

/**
 * The Password keyboard type is what makes AuthField mask this field.
 */
@Composable
internal fun PasswordField(value: String, onValueChange: (String) -> Unit) =
    AuthField(value, "Mot de passe", "password", KeyboardType.Password, onValueChange)

/**
 * The form's error, under a 12 dp gap; nothing when [message] is null.
 */
@Composable
internal fun AuthError(message: String?) {
    // The 12 dp gap sits inside the let, so it comes and goes with the text.
    message?.let {
        Spacer(Modifier.height(12.dp))
        Text(it, color = AppColors.Error, fontSize = 14.sp)
    }
}

/**
 * Full-width submit button of the welcome and auth screens; a spinner stands for [text] and the
 * button is off while [isLoading].
 */
@Composable
internal fun AuthSubmitButton(text: String, isLoading: Boolean = false, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = !isLoading,
        modifier = Modifier.fillMaxWidth().height(50.dp)
    ) {
        // The 22 dp spinner fits inside the 50 dp height, so the button keeps its size while
        // loading.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text(text, fontWeight = FontWeight.Bold)
        }
    }
}
