/*
 * Draws the artist header's action row, with a follow toggle on the left and a round play button
 * pushed to the right edge. Follow state is read from the shared ArtistUiState and changed only
 * through the view model, so the button's look follows whatever the view model publishes after
 * toggleFollow. The play button passes the prepared track list, activity, scope, player manager
 * and playback source to ArtistPlaybackAd, and calls show() inside a coroutine on the caller's
 * scope.
 */
package com.music.teezerprime.ui.screens

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.music.teezerprime.constants.AppColors
import com.music.teezerprime.data.model.Track
import com.music.teezerprime.player.PlaybackSource
import com.music.teezerprime.player.PlayerManager
import com.music.teezerprime.ui.viewmodel.ArtistUiState
import com.music.teezerprime.ui.viewmodel.ArtistViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ArtistHeaderActions(
        viewModel: ArtistViewModel,
        userId: Long,
        artistId: Long,
        mappedTracksForPlayer: List<Track>,
        activity: Activity?,
        scope: CoroutineScope,
        playerManager: PlayerManager,
        playbackSource: PlaybackSource,
        state: State<ArtistUiState>
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Follow Button
            val isFollowed = state.value.isFollowed
            // isFollowed sets both colors: followed gives a filled container with no border, and
            // unfollowed gives a transparent container with a 1dp gray outline. A click does not
            // flip isFollowed here, so the new look appears only once the view model updates
            // state.
            Button(
                onClick = { viewModel.toggleFollow(userId, artistId) },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (isFollowed) Color(0xFF03A9F4) else Color.Transparent
                ),
                border = if (isFollowed) null else BorderStroke(1.dp, Color.Gray),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
            ) {
                // The value returned by ArtistFollowButtonLabel(state) is invoked with the
                // Button's RowScope receiver, so the label is laid out as the button's row
                // content.
                ArtistFollowButtonLabel(state)(this)
            }
            
            Spacer(modifier = Modifier.width(16.dp))
            
            // The weighted spacer takes all leftover width, which keeps the play button at the
            // row's end, while the fixed 16dp spacer before it keeps a gap when the label leaves
            // no width over.
            Spacer(modifier = Modifier.weight(1f))
            
            // Play Button
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(AppColors.primary)
                    .testTag("artist_play")
                    .clickable {
                        // Taps do nothing when there is no track to play or no Activity is
                        // available, so no ArtistPlaybackAd is created in those cases.
                        if (mappedTracksForPlayer.isNotEmpty() && activity != null) {
                            // show() is called inside scope.launch because the click lambda runs
                            // outside any coroutine.
                            scope.launch {
                                ArtistPlaybackAd(
                                    activity,
                                    scope,
                                    playerManager,
                                    mappedTracksForPlayer,
                                    playbackSource
                                ).show()
                            }
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // The icon is only visual; taps land on the 56dp circle Box, which also carries
                // the artist_play test tag.
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    tint = Color.Black
                )
            }
        }
    }
