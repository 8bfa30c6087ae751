/*
 * Room DAO for saved_address. An insert whose primary key already exists replaces that row. Delete
 * removes by id, and the query returns every row unfiltered.
 */
package com.example.liveearthmaps.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.liveearthmaps.database.entities.Lem_AddressEntity

@Dao
interface Lem_AddressDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAddress(instance: Lem_AddressEntity)

    @Query("DELETE FROM saved_address where id = :id")
    fun deleteAddress(id: Long)

    @Query("select * from saved_address")
    fun getAllAddress(): List<Lem_AddressEntity>

}
