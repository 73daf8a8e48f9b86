/*
 * Waiting helpers for Compose UI tests that poll the semantics tree instead of sleeping. Each
 * fails through the rule's waitUntil after 15 s by default.
 */
package com.music.teezerprime

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollToNode

/** Waits (the splash screen's delay included) until a node shows the text. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
}

/** Scrolls the screen's list until a node with the text shows, waiting for it to load. */
fun AndroidComposeTestRule<*, *>.scrollToText(text: String, substring: Boolean = false, timeoutMs: Long = 15_000) {
    // The screen's list is the node with a vertical scroll range. If two such nodes exist, onNode
    // throws and the wait keeps retrying.
    val list = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)
    // performScrollToNode fails while the text's item has not loaded yet, so each failure is
    // caught and retried until the timeout.
    waitUntil(timeoutMs) { runCatching { onNode(list).performScrollToNode(hasText(text, substring)) }.isSuccess }
}
