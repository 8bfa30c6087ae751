/*
 * Room database holding the saved_address and parking_mode tables, exposed through one DAO each.
 * The companion's invoke returns a single process-wide instance. It allows queries on the main
 * thread, so DAO calls may block the UI thread.
 */
package com.example.liveearthmaps.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.liveearthmaps.database.dao.Lem_AddressDao
import com.example.liveearthmaps.database.dao.Lem_ParkingDao
import com.example.liveearthmaps.database.entities.Lem_AddressEntity
import com.example.liveearthmaps.database.entities.Lem_ParkingEntity

@Database(
    entities = [Lem_AddressEntity::class, Lem_ParkingEntity::class],
    version = 1,
    exportSchema = false
)
abstract class Lem_AppDatabase : RoomDatabase() {

    abstract fun AddressDao(): Lem_AddressDao
    abstract fun ParkingDao(): Lem_ParkingDao

    companion object {

        @Volatile
        private var instance: Lem_AppDatabase? = null
        private val LOCK = Any()

        /**
         * Double-checked locking: the volatile read skips the lock once built, and the recheck
         * inside synchronized stops two racing threads from each building a database.
         */
        operator fun invoke(context: Context) = instance ?: synchronized(LOCK) {
            instance ?: buildDatabase(context).also {
                instance = it

            }
        }

        private fun buildDatabase(context: Context): Lem_AppDatabase =
            Room.databaseBuilder(
                context,
                Lem_AppDatabase::class.java,
                "liveEarthCamsHD.db"

            ).allowMainThreadQueries()
                .build()
    }

}
