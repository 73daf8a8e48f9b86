/*
 * Renders the forgot-password screen for a navigation route and gives it only the stored
 * controller; the back-stack entry and animation scope follow the shared destination signature but
 * are not read here.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.ForgotPasswordScreen

internal class ForgotPasswordDestination(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        ForgotPasswordScreen(navController)
    }
}
