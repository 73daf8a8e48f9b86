/*
 * Exposes three stored settings from SettingsManager to the UI as StateFlows and writes user
 * changes back through it on viewModelScope. Each flow shows its default (autoPlay on, dataSaver
 * off, quality "Normal") until the first stored value arrives. Each flow keeps collecting for 5
 * seconds after its last subscriber leaves, so a quick resubscribe does not restart it.
 */
package com.music.teezerprime.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.music.teezerprime.utils.SettingsManager
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsManager = SettingsManager(application)

    val autoPlay: StateFlow<Boolean> = settingsManager.autoPlay
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), true)

    val dataSaver: StateFlow<Boolean> = settingsManager.dataSaver
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    val streamingQuality: StateFlow<String> = settingsManager.streamingQuality
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "Normal")

    /**
     * Writes run asynchronously; the new value reaches autoPlay and the other StateFlows only
     * through SettingsManager's flows.
     */
    fun toggleAutoPlay(enabled: Boolean) {
        viewModelScope.launch {
            settingsManager.setAutoPlay(enabled)
        }
    }

    fun toggleDataSaver(enabled: Boolean) {
        viewModelScope.launch {
            settingsManager.setDataSaver(enabled)
        }
    }

    fun updateStreamingQuality(quality: String) {
        viewModelScope.launch {
            settingsManager.setStreamingQuality(quality)
        }
    }
}
