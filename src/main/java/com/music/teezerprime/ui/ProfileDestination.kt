/*
 * Renders ProfileScreen as a composable navigation destination from a controller, padding and
 * AuthViewModel captured at construction; no back-stack arguments are read.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.ProfileScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class ProfileDestination(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // ProfileScreen names its padding parameter padding, so innerPadding is passed under that
        // name rather than under its own.
        ProfileScreen(navController = navController, padding = innerPadding, authViewModel = authViewModel)
    }
}
