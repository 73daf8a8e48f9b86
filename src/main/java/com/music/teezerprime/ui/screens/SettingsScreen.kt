/*
 * Renders the settings page as one scrolling column. It holds a back bar, a playback section whose
 * switches and quality chips read and write SettingsViewModel's flows, account links that push
 * named routes, and a logout button. Every control is driven by state: a switch or chip shows a
 * new value only once the matching flow emits it after the view model call. The row helpers are
 * small stateless composables, and SettingsTopBar and LogoutButton are internal, so other code in
 * the module can call them.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.ui.viewmodel.SettingsViewModel

@Composable
fun SettingsScreen(
    navController: NavController,
    innerPadding: PaddingValues,
    authViewModel: AuthViewModel
) {
    // viewModel() with no explicit owner scopes the instance to the current
    // LocalViewModelStoreOwner.
    val settingsViewModel: SettingsViewModel = viewModel()
    val autoPlay by settingsViewModel.autoPlay.collectAsState()
    val dataSaver by settingsViewModel.dataSaver.collectAsState()
    val streamingQuality by settingsViewModel.streamingQuality.collectAsState()

    // The background is applied before the paddings so it fills the whole area; the insets and
    // scroll come after, so content starts below the status bar and scrolls inside the padded
    // viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .padding(innerPadding)
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
    ) {
        SettingsTopBar("Paramètres", navController)

        // ── Lecture ──
        SettingsSectionTitle("Lecture")
        // The switches show the collected value, so a tap changes them only after toggleAutoPlay
        // or toggleDataSaver updates the flow.
        SettingsSwitchRow("Lecture automatique", autoPlay) { settingsViewModel.toggleAutoPlay(it) }
        SettingsSwitchRow("Économiseur de données", dataSaver) { settingsViewModel.toggleDataSaver(it) }

        Text(
            "Qualité du streaming",
            color = Color.White,
            fontSize = 16.sp,
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp)
        )
        // Selection is an exact string match: a stored Haute selects the third chip, and a value
        // outside the three labels selects no chip.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(horizontal = 20.dp)
        ) {
            // "Normal" est la valeur par défaut de SettingsManager
            listOf("Basse", "Normal", "Haute").forEach { quality ->
                FilterChip(
                    selected = streamingQuality == quality,
                    onClick = { settingsViewModel.updateStreamingQuality(quality) },
                    label = { Text(quality) }
                )
            }
        }

        // ── Compte ──
        SettingsSectionTitle("Compte")
        // Each link pushes its route on top of settings, so back returns here.
        SettingsLinkRow("Gérer mon compte") { navController.navigate("account_manager") }
        SettingsLinkRow("Premium") { navController.navigate("premium") }
        SettingsLinkRow("Téléchargements") { navController.navigate("downloads") }
        SettingsLinkRow("Jam") { navController.navigate("jam_modern") }

        Spacer(Modifier.height(32.dp))
        LogoutButton(navController, authViewModel)
        Spacer(Modifier.height(32.dp))
    }
}

@Composable
internal fun SettingsTopBar(title: String, navController: NavController) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = Color.White)
        }
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SettingsSectionTitle(title: String) {
    Text(
        title,
        color = AppColors.primary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 24.dp, bottom = 4.dp)
    )
}

/**
 * Stateless: the switch shows checked and reports taps through onCheckedChange without flipping
 * itself.
 */
@Composable
private fun SettingsSwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = Color.White, fontSize = 16.sp)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun SettingsLinkRow(label: String, onClick: () -> Unit) {
    // clickable precedes padding, so the full padded row responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = Color.White, fontSize = 16.sp)
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = AppColors.TextSecondary)
    }
    // A divider follows every link row, inset by the same 20 dp as the row's text.
    HorizontalDivider(color = AppColors.Divider, modifier = Modifier.padding(horizontal = 20.dp))
}

/**
 * Déconnexion puis retour à l'accueil de bienvenue, pile de navigation vidée.
 */
@Composable
internal fun LogoutButton(navController: NavController, authViewModel: AuthViewModel) {
    // logout() is called first, then the navigation to welcome runs in the same click handler.
    Button(
        onClick = {
            authViewModel.logout()
            navController.navigate("welcome") { popUpTo(0) { inclusive = true } }
        },
        colors = ButtonDefaults.buttonColors(containerColor = AppColors.SurfaceVariant),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp)
    ) {
        Text("Se déconnecter", color = AppColors.Error, fontWeight = FontWeight.Bold)
    }
}
