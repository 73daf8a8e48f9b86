/*
 * Hosts the whole Compose UI: the activity creates AuthViewModel through a factory and passes it
 * to TeezerApp inside the app theme.
 */
package com.music.teezerprime.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.music.teezerprime.ads.RewardAdsManager
import com.music.teezerprime.ui.theme.TeezerPrimeTheme
import com.music.teezerprime.ui.viewmodel.AuthViewModel

class MainActivity : ComponentActivity() {

    companion object {
        // Appelé par les écrans avant chaque lecture (publicité puis lecture)
        val rewardAdsManager = RewardAdsManager()
    }

    // AuthViewModel prend un Context : la fabrique lui passe celui de l'application, qui survit à
    // l'activité comme le view model.
    private val authViewModel: AuthViewModel by viewModels {
        // viewModels keeps the instance in the activity's ViewModelStore, so this initializer runs
        // once and the same view model survives rotation.
        viewModelFactory { initializer { AuthViewModel(applicationContext) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TeezerPrimeTheme {
                TeezerApp(authViewModel)
            }
        }
    }
}
