/*
 * Shows the signed-in user's name, e-mail and country under a settings top bar, with a logout
 * button below. The user comes from AuthViewModel's flow, so the rows redraw whenever that user
 * changes.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.ui.viewmodel.AuthViewModel

@Composable
fun AccountManagerScreen(
    navController: NavController,
    authViewModel: AuthViewModel
) {
    // Null when nobody is signed in; every row then shows a dash.
    val user by authViewModel.user.collectAsState()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.background)
            .statusBarsPadding()
    ) {
        SettingsTopBar("Mon compte", navController)

        AccountInfoRow("Nom", user?.name)
        AccountInfoRow("E-mail", user?.email)
        AccountInfoRow("Pays", user?.country)

        Spacer(Modifier.height(32.dp))
        // Handed both the controller and the view model, so logging out can change the stored user
        // and the screen shown.
        LogoutButton(navController, authViewModel)
    }
}

@Composable
private fun AccountInfoRow(label: String, value: String?) {
    // Label above value, 20dp in from the edges like the divider below, so text and line stay
    // aligned.
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp)) {
        Text(label, color = AppColors.TextSecondary, fontSize = 13.sp)
        // A missing value shows an em dash: a null country reads "—" rather than an empty line.
        Text(value ?: "—", color = Color.White, fontSize = 16.sp)
    }
    // Drawn after every row, including the last, so a divider also separates the country row from
    // the spacer.
    HorizontalDivider(color = AppColors.Divider, modifier = Modifier.padding(horizontal = 20.dp))
}
