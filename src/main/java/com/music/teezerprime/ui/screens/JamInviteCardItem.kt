/*
 * Wraps InviteFriendsCard as a lazy-list item lambda, forwarding the share callback and session id
 * unchanged.
 */
package com.music.teezerprime.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun jamInviteCardItem(onShare: () -> Unit, sessionId: String): @Composable LazyItemScope.() -> Unit = {
  InviteFriendsCard(onShare = onShare, sessionId = sessionId)
}
