/*
 * Builds the app's root Compose screen: one navigation graph, a bottom navigation bar and a
 * floating mini player, all driven by a single nav controller. Signed-in user and premium status
 * are read as state from the auth view model and a settings manager. The current route decides
 * whether the bar and the mini player appear. The player manager taken from a shared holder is
 * handed to the home screen and the mini player, and is told the user id once a positive one is
 * known. Most routes build a destination lambda and run it at once with the route's scope and back
 * stack entry.
 */
package com.music.teezerprime.ui

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.music.teezerprime.player.PlayerManagerHolder
import com.music.teezerprime.ui.components.MiniPlayer
import com.music.teezerprime.ui.screens.AccountManagerScreen
import com.music.teezerprime.ui.screens.SplashScreen
import com.music.teezerprime.ui.viewmodel.AuthViewModel
import com.music.teezerprime.utils.SettingsManager

// Navigation items
val bottomNavItems = listOf(
    BottomNavItem("home", "Home", Icons.Filled.Home),
    BottomNavItem("search", "Search", Icons.Filled.Search),
    BottomNavItem("library", "Library", Icons.AutoMirrored.Filled.List),
    BottomNavItem("premium", "Premium", Icons.Filled.Person)
)

/**
 * Root composable for the whole app; the caller supplies the auth view model, which is passed on
 * to the splash, auth, tab and feature destinations that take it.
 */
@Composable
fun TeezerApp(
    authViewModel: AuthViewModel
) {
    // One controller is shared by the nav host, the bottom bar and the mini player, so navigating
    // from any of them changes the same back stack.
    val navController = rememberNavController()
    val isAuthenticated by authViewModel.isAuthenticated.collectAsState()
    val user by authViewModel.user.collectAsState()
    
    // With no signed-in user this is 0, which the effect below ignores, so the player manager is
    // only given real ids.
    val userId = user?.id ?: 0L
    val context = LocalContext.current
    
    // Player manager for MiniPlayer
    // Logout releases it, so a change of user takes the holder's current one.
    val playerManager = remember(user) { PlayerManagerHolder.get(context) }
    
    // Settings manager for premium status and bottom bar
    val settingsManager = remember { SettingsManager(context) }
    // The initial value of false means premium features are treated as off until the settings flow
    // first emits.
    val isPremium by settingsManager.isPremium.collectAsState(initial = false)
    
    // Set userId on player manager
    LaunchedEffect(userId) {
        // The effect re-runs whenever the id changes; a drop to 0 on sign-out does not reach the
        // player manager, so it keeps the last id it was given.
        if (userId > 0) {
            playerManager.setUserId(userId)
        }
    }
    
    // Get current back stack entry to determine current route
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is the route pattern as registered, not the filled-in path, so an album page reports
    // "album/{albumId}/{userId}" rather than the concrete ids.
    val currentRoute = navBackStackEntry?.destination?.route
    
    // Only show bottom navigation on main tabs, playlist, downloads, album and artist screens
    val mainTabRoutes = bottomNavItems.map { it.route }
    // Because patterns are compared, "playlist/{id}" is matched literally, while album and artist
    // pages match by prefix; for example "album/{albumId}/{userId}" starts with "album/" and shows
    // the bar, whereas "settings", "player" or "queue" hide it.
    val showBottomBar = currentRoute in mainTabRoutes || 
                        currentRoute == "playlist/{id}" ||
                        currentRoute == "downloads" ||
                        currentRoute?.startsWith("album/") == true ||
                        currentRoute?.startsWith("artist/") == true
    
    // Draw edge-to-edge behind the system bars
    DisposableEffect(Unit) {
        (context as? Activity)?.let { act ->
            WindowCompat.setDecorFitsSystemWindows(act.window, false)
            // Make status bar transparent
            @Suppress("DEPRECATION")
            act.window.statusBarColor = android.graphics.Color.TRANSPARENT
        }
        // A DisposableEffect block must end in a dispose result, and this call supplies it; the
        // window setup above runs once because the key is Unit.
        TeezerAppDisposableEffect()
    }
    
    // The Scaffold measures the bottom bar, and its inner padding is passed to the destinations
    // that take it so their content is not hidden behind the bar.
    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                // Navigation bar padding keeps the tab row above the system gesture or button
                // area, since the window draws edge to edge.
                Surface(
                    modifier = Modifier.navigationBarsPadding(),
                    color = Color(0xFF0F0F0F),
                    tonalElevation = 6.dp
                ) {
                    // The bar gets the current back stack entry and the premium flag, so the
                    // highlighted tab and the premium item can follow navigation and subscription
                    // state.
                    BottomNavBar(
                        navBackStackEntry = navBackStackEntry,
                        isPremium = isPremium,
                        navController = navController
                    )
                }
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // Every launch begins at "splash", with the view model available to it; routes with
            // braces declare path arguments read from the back stack entry.
            NavHost(
                navController = navController,
                startDestination = "splash"
            ) {
                // Splash
                composable("splash") {
                    // Splash is the only plain screen call that takes both the controller and the
                    // view model.
                    SplashScreen(navController, authViewModel)
                }
            // Welcome screen
            composable("welcome") {
                // Each destination call returns a composable lambda that receives the route's
                // animated scope and back stack entry as its two arguments.
                WelcomeDestination(navController)(this, it)
            }
            
            // Authentication
            composable("login") {
                LoginDestination(navController, authViewModel)(this, it)
            }
            
            composable("register") {
                RegisterDestination(navController, authViewModel)(this, it)
            }
            
            composable("forgot_password") {
                ForgotPasswordDestination(navController)(this, it)
            }
            
            // Main tabs
            composable("home") {
                // Home is the only destination here that receives the player manager directly.
                HomeDestination(navController, innerPadding, authViewModel, playerManager)(this, it)
            }
            
            composable("search") {
                TeezerAppSearchContent(navController, innerPadding, authViewModel)(this, it)
            }
            
            composable("library") {
                TeezerAppLibraryContent(navController, innerPadding, authViewModel)(this, it)
            }
            
            composable("settings") {
                TeezerAppSettingsContent(navController, innerPadding, authViewModel)(this, it)
            }
            
            composable("account_manager") {
                AccountManagerScreen(navController, authViewModel)
            }
            
            composable("premium") {
                PremiumIntroDestination(navController, innerPadding)(this, it)
            }
            
            composable("premium_payment") {
                // The "premium_payment" route renders ProfileDestination with the scaffold padding
                // and auth view model.
                ProfileDestination(navController, innerPadding, authViewModel)(this, it)
            }
            
            composable("select_artists") {
                SelectArtistsDestination(navController, authViewModel)(this, it)
            }
            
            composable("generating_daily_mix") {
                GeneratingDailyMixDestination(navController, authViewModel)(this, it)
            }
            
            // Jams
            composable("jam") {
                JamDestination(navController, authViewModel)(this, it)
            }
            
            composable("jam_modern") {
                // This jam screen gets only the view model, with no controller, so it has no
                // controller from this graph to navigate with.
                JamModernDestination(authViewModel)(this, it)
            }
            
            // Downloads
            composable("downloads") {
                DownloadsDestination(navController)(this, it)
            }
            
            // Playlist screen
            composable("playlist/{id}") {
                PlaylistDestination(navController, innerPadding, authViewModel)(this, it)
            }
            
            // Album and artist routes carry a user id in the path rather than reading it from the
            // view model.
            composable("album/{albumId}/{userId}") {
                AlbumDestination(navController)(this, it)
            }
            
            composable("artist/{artistId}/{userId}") {
                ArtistDestination(navController)(this, it)
            }
            
            composable("add_to_playlist/{playlistId}") {
                AddToPlaylistDestination(navController, innerPadding, authViewModel)(this, it)
            }
            
            // Select playlist for track
            composable("select_playlist_for_track/{trackId}") {
                SelectPlaylistForTrackDestination(navController, authViewModel)(this, it)
            }
            
            // Edit playlist tracks
            composable("edit_playlist_tracks/{playlistId}/{userId}") {
                // Edit receives the scaffold padding, but since its route is not in the bar list
                // the padding has no bottom bar height in it.
                EditPlaylistTracksDestination(navController, innerPadding)(this, it)
            }
            
            // Player screen
            composable("player") {
                PlayerDestination(navController, authViewModel)(this, it)
            }
            
            // Queue screen
            composable("queue") {
                QueueDestination(navController)(this, it)
            }

            }
            
            // MiniPlayer overlay - shows only where the bottom bar is shown
            // Positioned at bottom of the available content area (above nav bar)
            if (showBottomBar) {
                // Drawn over the nav host in the same Box, aligned bottom center and lifted by the
                // scaffold's bottom padding plus 8 dp, so it floats just above the bottom bar;
                // tapping it pushes the "player" route, which hides both bar and mini player.
                MiniPlayer(
                    playerManager = playerManager,
                    onNavigateToPlayer = { navController.navigate("player") },
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = innerPadding.calculateBottomPadding() + 8.dp)
                )
            }
        }
    }
}
