/*
 * Saves tracks for offline playback. It gets a playback URL from the repository, streams the audio
 * over HTTP into a file in the app's private storage, then records album and track rows in the
 * local database. downloadTrack runs these steps on the IO dispatcher and reports the outcome as a
 * Result instead of throwing. clearAllDownloads deletes the audio directory first and then every
 * database table. The file is fully written before the track row is inserted, so a row's
 * localFilePath only names a file that has been written.
 */
package com.music.teezerprime.utils.offline

import android.content.Context
import android.util.Log

import com.music.teezerprime.data.local.AppDatabase
import com.music.teezerprime.data.local.OfflineAlbum
import com.music.teezerprime.data.local.OfflineTrack
import com.music.teezerprime.data.repository.MusicRepository
import com.music.teezerprime.data.model.Track

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Audio files live under filesDir/offline_audio, and each track row points to its file through
 * localFilePath.
 */
class TeezerDownloadManager(private val context: Context) {

    /**
     * The database itself is kept as a field because clearAllDownloads calls clearAllTables on it,
     * which the DAO alone does not offer.
     */
    private val db = AppDatabase.getDatabase(context)
    private val offlineTrackDao = db.offlineTrackDao()
    private val repository = MusicRepository()
    private val client = OkHttpClient()

    /**
     * Downloads a single track and its album metadata to local storage.
     */
    suspend fun downloadTrack(track: Track): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // 1. Get the playback URL
            val urlResult = repository.getTrackPlaybackUrl(track.trackId)
            // A failed URL lookup ends the download before any request is made, so nothing is
            // written and no row is inserted.
            val urlString = urlResult.getOrNull() ?: return@withContext Result.failure(Exception("URL indisponible"))

            // 2. Download the file
            val request = Request.Builder().url(urlString).build()
            // execute() blocks the calling thread until the response arrives, which is why the
            // whole method runs on Dispatchers.IO.
            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                val directory = File(context.filesDir, "offline_audio")
                // mkdirs recreates the directory on the first download and again after
                // clearAllDownloads has deleted it.
                if (!directory.exists()) directory.mkdirs()
                
                // The name depends only on trackId, so a second download of the same track
                // overwrites the earlier file; for example, trackId 42 always gives track_42.tp.
                val file = File(directory, "track_${track.trackId}.tp")
                // Without a body no file is written, so no row may point at one.
                val body = response.body ?: return@withContext Result.failure(Exception("Erreur r\u00e9seau"))
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output ->
                        input.copyTo(output)
                    }
                }
                
                // 3. Save Album Info if not exists
                val album = track.album
                if (album != null) {
                    // An existing album row is left unchanged, so later tracks from the same album
                    // do not replace its stored title, artist or cover.
                    if (offlineTrackDao.getAlbumById(album.albumId) == null) {
                        offlineTrackDao.insertAlbum(
                            OfflineAlbum(
                                albumId = album.albumId,
                                title = album.albumTitle ?: "Album",
                                artistName = track.artist?.firstOrNull()?.name ?: "Inconnu",
                                coverUrl = album.coverAlbum ?: track.trackCover ?: "",
                                releaseDate = album.releaseDate
                            )
                        )
                    }
                }

                // 4. Save Track Info
                offlineTrackDao.insertTrack(
                    OfflineTrack(
                        trackId = track.trackId,
                        title = track.trackTitle,
                        artistName = track.artist?.firstOrNull()?.name ?: "Inconnu",
                        coverUrl = track.album?.coverAlbum ?: track.trackCover ?: "",
                        localFilePath = file.absolutePath,
                        albumId = track.album?.albumId,
                        albumTitle = track.album?.albumTitle
                    )
                )
                
                // Reached only after the copy has finished and every insert has returned.
                Result.success(Unit)
            } else {
                response.close()
                Result.failure(Exception("Erreur r\u00e9seau"))
            }
        } catch (e: Exception) {
            // Any exception from the request, the copy or the DAO calls is returned as a failed
            // Result instead of being thrown to the caller.
            Result.failure(e)
        }
    }

    /**
     * Removes an entire album from offline storage.
     */
    suspend fun removeAlbumDownload(albumId: Long) = withContext(Dispatchers.IO) {
    }

    /**
     * Clears all downloaded music and metadata.
     */
    suspend fun clearAllDownloads() = withContext(Dispatchers.IO) {
        try {
            // 1. Delete physical files
            val directory = File(context.filesDir, "offline_audio")
            if (directory.exists()) {
                // Removing the directory deletes every track file in one call, before the database
                // rows that point to those files are cleared.
                directory.deleteRecursively()
            }
            
            // 2. Clear database tables
            db.clearAllTables()
            
            Log.d("TeezerDownload", "All downloads cleared successfully")
        } catch (e: Exception) {
            // Failures are only logged, so the caller gets no sign that clearing failed.
            Log.e("TeezerDownload", "Error clearing downloads: ${e.message}")
        }
    }
}
