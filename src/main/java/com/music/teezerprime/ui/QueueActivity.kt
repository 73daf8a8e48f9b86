/*
 * Shows the queue screen as its own activity, drawn edge to edge inside the app theme and given a
 * navigation controller of its own.
 */
package com.music.teezerprime.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.navigation.compose.rememberNavController
import com.music.teezerprime.ui.screens.QueueScreen
import com.music.teezerprime.ui.theme.TeezerPrimeTheme

class QueueActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TeezerPrimeTheme {
                // Remembered across recompositions, so QueueScreen keeps one controller rather
                // than getting a new one on each pass.
                val navController = rememberNavController()
                QueueScreen(navController = navController)
            }
        }
    }
}
