/*
 * Room row for one downloaded track and the path of its local file. albumId stays null for tracks
 * saved on their own, and the DAO groups and deletes tracks by albumId.
 */
package com.music.teezerprime.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "offline_tracks")
data class OfflineTrack(
    @PrimaryKey
    val trackId: Long,
    val title: String,
    val artistName: String,
    val coverUrl: String,
    val localFilePath: String,
    val albumId: Long? = null,
    val albumTitle: String? = null,
    val downloadDate: Long = System.currentTimeMillis()
)
