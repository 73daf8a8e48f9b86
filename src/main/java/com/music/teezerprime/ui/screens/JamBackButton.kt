/*
 * Builds a composable lambda that draws a back-arrow icon button; tapping it pops the given
 * controller's back stack once.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal fun jamBackButton(navController: NavController): @Composable () -> Unit = {
  IconButton(onClick = { navController.popBackStack() }) {
    // The null contentDescription gives the arrow no spoken label of its own.
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
  }
}
