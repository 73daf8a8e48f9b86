/*
 * Wraps SearchScreen as a navigation destination body. The constructor captures the controller,
 * padding and auth view model once, and each invocation passes them to the screen unchanged.
 */
package com.music.teezerprime.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.ui.screens.SearchScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel

class TeezerAppSearchContent(
    private val navController: NavHostController,
    private val innerPadding: PaddingValues,
    private val authViewModel: AuthViewModel,
) {
    /**
     * Neither the scope nor the entry is read. SearchScreen receives the captured padding through
     * a parameter named padding.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SearchScreen(
            navController = navController,
            padding = innerPadding,
            authViewModel = authViewModel
        )
    }
}
