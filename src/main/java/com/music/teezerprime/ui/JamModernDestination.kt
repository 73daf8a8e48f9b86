/*
 * Renders JamScreenModern as a navigation destination, built only from an AuthViewModel, so no
 * NavHostController is passed from here to this screen.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.music.teezerprime.ui.screens.JamScreenModern
import com.music.teezerprime.ui.viewmodel.AuthViewModel

internal class JamModernDestination(
    private val authViewModel: AuthViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The back-stack entry's arguments are not read.
        JamScreenModern(authViewModel = authViewModel)
    }
}
