/*
 * Draws the home list's top row across the full width: the greeting text, a Jam text button and a
 * settings icon. The two buttons navigate to the jam and settings routes through the held
 * NavController.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * Holds the greeting and controller so its invoke can be handed to a lazy list as item content.
 */
internal class GreetingItem(
    private val greeting: String,
    private val navController: NavController
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // greeting + settings button
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {

            // With SpaceBetween, the greeting sits at the left edge and the settings button at the
            // right, both centred vertically.
            Text(
                greeting,
                color = Color.White,
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold
            )
            // Keyed on navController, the same click lambda survives recomposition, so IconButton
            // gets a new onClick only when the controller changes.
            val onClickSettings =
                remember(navController) { { navController.navigate("settings") } }

            // Remembered on the controller for the same reason as the settings lambda above.
            val onClickJam =
                remember(navController) { { navController.navigate("jam") } }

            // With three children, SpaceBetween places the Jam button in the middle, between the
            // greeting on the left and the settings icon on the right.
            TextButton(onClick = onClickJam) { Text("Jam", color = Color.White) }
            IconButton(
                onClick = onClickSettings,

                content = {Icon(Icons.Default.Settings, null, tint = Color.White)}
                 )
        }
    }
}
