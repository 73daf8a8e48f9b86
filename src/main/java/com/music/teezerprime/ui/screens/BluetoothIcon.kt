/*
 * Shows a Bluetooth status icon from a shared boolean state: a green connected-Bluetooth glyph
 * while the state is true, and a white generic devices glyph otherwise.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BluetoothConnected
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class BluetoothIcon(private val isBluetoothConnected: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        // Reading isBluetoothConnected.value here makes Compose redraw the icon whenever that
        // state changes.
        Icon(
            imageVector = if (isBluetoothConnected.value) Icons.Default.BluetoothConnected
            else Icons.Default.Devices,
            contentDescription = null,
            tint = if (isBluetoothConnected.value) Color(0xFF1DB954) else Color.White
        )
    }
}
