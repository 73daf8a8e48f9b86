package com.music.teezerprime.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [OfflineTrack::class, OfflineAlbum::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun offlineTrackDao(): OfflineTrackDao

    companion object {
        /**
         * Volatile lets other threads see a stored instance without taking the lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // The application context keeps no Activity alive. A version change deletes all
                // offline rows instead of migrating them.
                // Checked again under the lock: another thread may have built it meanwhile.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "teezer_prime_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
