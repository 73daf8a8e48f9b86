/*
 * Runs playback as a Media3 session service. onCreate builds an ExoPlayer whose data source first
 * passes each URI through a resolver, wraps the player in a MediaSession handed to every
 * controller, and sets a notification provider on a low-importance channel. The resolver turns
 * URIs with the app's own scheme and a track id as host into a downloaded local file or a network
 * URL, and leaves other URIs unchanged. onDestroy cancels the coroutine scope, then releases the
 * player and the session.
 */
package com.music.teezerprime.player

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.music.teezerprime.R
import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.repository.MusicRepository
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking

class PlayerService : MediaSessionService(), Player.Listener, MediaSession.Callback {

    private var mediaSession: MediaSession? = null
    private val repository = MusicRepository()
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    private val CHANNEL_ID = "teezer_player_channel"
    private val CHANNEL_NAME = "Teezer Player"
    private val NOTIFICATION_ID = 2001

    override fun onCreate() {
        super.onCreate()
        
        // On Android 8 and later, the channel must exist before the provider posts notifications
        // to CHANNEL_ID.
        createNotificationChannel()

        val resolver = TeezerUrlResolver(this, repository)
        val resolverFactory = ResolvingDataSource.Factory(
            DefaultDataSource.Factory(this),
            resolver
        )

        val mediaSourceFactory = DefaultMediaSourceFactory(this).setDataSourceFactory(resolverFactory)

        // The true flag lets the player handle audio focus, noisy-audio handling pauses when
        // output becomes noisy, and the local wake mode keeps the CPU running during playback.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(AudioAttributes.DEFAULT, true)
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        player.addListener(this)

        mediaSession = MediaSession.Builder(this, player)
            .setCallback(this)
            .build()

        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setChannelId(CHANNEL_ID)
                .setNotificationId(NOTIFICATION_ID)
                .build()
                .apply { setSmallIcon(R.drawable.ic_teezer_noti) }
        )
    }

    /**
     * When the task is swiped away, the service stops only if nothing is set to play or the
     * playlist is empty, so active playback keeps running.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = mediaSession?.player!!
        if (!player.playWhenReady || player.mediaItemCount == 0) {
            stopSelf()
        }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onDestroy() {
        serviceScope.cancel()
        // The listener is removed and the player released before the session that wraps it.
        mediaSession?.run {
            player.removeListener(this@PlayerService)
            player.release()
            release()
            mediaSession = null
        }
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                description = "Channel for Teezer player notifications"
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * resolveDataSpec runs when a data source opens, so each runBlocking call holds that caller
     * until the database or network lookup returns.
     */
    private class TeezerUrlResolver(private val context: Context, private val repository: MusicRepository) : ResolvingDataSource.Resolver {
        private val offlineTrackDao = AppDatabase.getDatabase(context).offlineTrackDao()

        override fun resolveDataSpec(dataSpec: DataSpec): DataSpec {
            if (dataSpec.uri.scheme == "teezer") {
                // A URI whose host is 12345 gives track id 12345; a missing or non-numeric host
                // returns the spec unchanged.
                val trackId = dataSpec.uri.host?.toLongOrNull()
                if (trackId != null) {
                    // 1. Vérifier si le fichier est téléchargé localement
                    val offline = runBlocking { offlineTrackDao.getTrackById(trackId) }
                    if (offline != null) {
                        // If a database row points to a file that no longer exists, resolution
                        // falls through to the network.
                        val file = File(offline.localFilePath)
                        if (file.exists()) {
                            Log.d("PlayerService", "Lecture locale pour track: $trackId")
                            // buildUpon keeps the spec's position and length, so seeks and ranged
                            // reads still apply to the new URI.
                            return dataSpec.buildUpon().setUri(Uri.fromFile(file)).build()
                        }
                    }
                    
                    // 2. Sinon, résoudre l'URL via le réseau
                    return runBlocking {
                        // If the repository call fails or returns no URL, the original custom URI
                        // is passed on unchanged to the default data source.
                        repository.getTrackPlaybackUrl(trackId).getOrNull()?.let {
                            dataSpec.buildUpon().setUri(Uri.parse(it)).build()
                        }
                    } ?: dataSpec
                }
            }
            return dataSpec
        }
    }
}
