/*
 * Room queries over the two offline tables. The Flow queries re-emit whenever their table changes.
 * The suspend queries run once. Albums and tracks are linked only by the albumId column, so the
 * DAO keeps the two tables consistent only when callers pair its deletes.
 */
package com.music.teezerprime.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface OfflineTrackDao {
    @Query("SELECT * FROM offline_tracks ORDER BY downloadDate DESC")
    fun getAllOfflineTracks(): Flow<List<OfflineTrack>>

    @Query("SELECT * FROM offline_tracks WHERE trackId = :trackId")
    suspend fun getTrackById(trackId: Long): OfflineTrack?

    @Query("SELECT EXISTS(SELECT 1 FROM offline_tracks WHERE trackId = :trackId)")
    suspend fun isTrackDownloaded(trackId: Long): Boolean

    /**
     * REPLACE overwrites an existing row with the same trackId, so downloading a track again
     * updates it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTrack(track: OfflineTrack)

    @Delete
    suspend fun deleteTrack(track: OfflineTrack)

    /**
     * Deletes without loading the row first, and does nothing if the id is absent.
     */
    @Query("DELETE FROM offline_tracks WHERE trackId = :trackId")
    suspend fun deleteTrackById(trackId: Long)

    @Query("SELECT * FROM offline_albums ORDER BY downloadDate DESC")
    fun getAllOfflineAlbums(): Flow<List<OfflineAlbum>>

    @Query("SELECT * FROM offline_albums WHERE albumId = :albumId")
    suspend fun getAlbumById(albumId: Long): OfflineAlbum?

    @Query("SELECT * FROM offline_tracks WHERE albumId = :albumId ORDER BY downloadDate DESC")
    fun getTracksByAlbumId(albumId: Long): Flow<List<OfflineTrack>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlbum(album: OfflineAlbum)

    /**
     * Removing an album row leaves its tracks behind. deleteTracksByAlbumId must also be called to
     * clear them.
     */
    @Query("DELETE FROM offline_albums WHERE albumId = :albumId")
    suspend fun deleteAlbumById(albumId: Long)

    @Query("DELETE FROM offline_tracks WHERE albumId = :albumId")
    suspend fun deleteTracksByAlbumId(albumId: Long)
}
