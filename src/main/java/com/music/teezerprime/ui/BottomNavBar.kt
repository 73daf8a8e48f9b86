/*
 * Draws the bottom tab bar from bottomNavItems, highlighting the tab whose route equals the
 * current destination and hiding the premium tab for premium accounts. A tap on another tab
 * navigates there with home kept at the bottom of the back stack.
 */
package com.music.teezerprime.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.music.teezerprime.constants.AppColors

@Composable
fun BottomNavBar(
    navBackStackEntry: NavBackStackEntry?,
    isPremium: Boolean,
    navController: NavHostController
) {
    // Null before the first destination, so no tab is highlighted; matching is exact, so a page
    // such as playlist/{id} highlights none either.
    val currentRoute = navBackStackEntry?.destination?.route
    // Un compte premium n'a plus besoin de l'onglet d'abonnement
    val items = if (isPremium) bottomNavItems.filter { it.route != "premium" } else bottomNavItems

    // TeezerApp pose déjà la marge de la barre système autour de cette barre
    NavigationBar(containerColor = Color.Transparent, windowInsets = WindowInsets(0, 0, 0, 0)) {
        items.forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = {
                    if (currentRoute != item.route) {
                        // From home, search, then an album, tapping library pops the album and
                        // search and leaves home, library.
                        navController.navigate(item.route) {
                            // Les onglets se remplacent au-dessus de l'accueil ; une page ouverte
                            // depuis un onglet (playlist, album, artiste) est retirée avec lui
                            popUpTo("home")
                            // Keeps a second copy of a route from stacking when it is already on
                            // top.
                            launchSingleTop = true
                        }
                    }
                },
                icon = { Icon(item.icon, contentDescription = item.label) },
                label = { Text(item.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = AppColors.primary,
                    selectedTextColor = AppColors.primary,
                    unselectedIconColor = AppColors.TextSecondary,
                    unselectedTextColor = AppColors.TextSecondary,
                    indicatorColor = Color.Transparent
                )
            )
        }
    }
}
