/*
 * Callback that selects a tab by writing its fixed key into the shared active-tab state.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.runtime.MutableState

class SetActiveTabAction(
    private val key: String,
    private val activeTabState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        activeTabState.value = key
    }
}
