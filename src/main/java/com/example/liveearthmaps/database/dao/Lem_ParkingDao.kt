/*
 * Room DAO for parking_mode. An insert whose primary key already exists replaces that row. Delete
 * removes by id, and the query returns every row unfiltered.
 */
package com.example.liveearthmaps.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.liveearthmaps.database.entities.Lem_ParkingEntity

@Dao
interface Lem_ParkingDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertParking(instance: Lem_ParkingEntity)

    @Query("DELETE FROM parking_mode where id = :id")
    fun deleteParking(id: Long)

    @Query("select * from parking_mode")
    fun getAllParkings(): List<Lem_ParkingEntity>
}
