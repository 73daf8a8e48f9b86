/*
 * Compose test steps shared by the player tests: a wait that also runs the Robolectric main
 * looper's clock, and the path from the home screen through search to playing a song.
 */
package com.music.teezerprime

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Waits until [condition] holds, letting the test clock run meanwhile: the player's threads schedule on it. */
fun AndroidComposeTestRule<*, *>.waitOnClock(timeoutMs: Long = 20_000, condition: () -> Boolean) =
    waitUntil(timeoutMs) {
        // Each poll moves the looper clock 20 ms; without this, no time would pass while the rule
        // waits, and the player would never move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        condition()
    }

/** From home: searches [query] and plays the song [title] from the results (the songs are the queue). */
fun AndroidComposeTestRule<*, *>.playSearchResult(query: String, title: String) {
    // The Wrapped text marks the home screen as loaded.
    waitForText("Wrapped")
    onNodeWithText("Search").performClick()
    onNode(hasSetTextAction()).performTextInput(query)
    onNodeWithText("Songs").performClick()
    waitForText(title)
    onNodeWithText(title).performClick()
}
