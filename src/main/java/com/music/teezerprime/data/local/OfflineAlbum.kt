/*
 * Room row for a downloaded album, keyed by albumId. downloadDate defaults to the creation time in
 * epoch milliseconds, and the DAO uses it to order albums newest first.
 */
package com.music.teezerprime.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "offline_albums")
data class OfflineAlbum(
    @PrimaryKey
    val albumId: Long,
    val title: String,
    val artistName: String,
    val coverUrl: String,
    val releaseDate: String? = null,
    val trackCount: Int = 0,
    val downloadDate: Long = System.currentTimeMillis()
)
