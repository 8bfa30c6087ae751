/*
 * Room row for saved_address. A null id on insert lets SQLite assign the next key, while a set id
 * overwrites that row through the DAO's REPLACE strategy. The save date is stored as text.
 */
package com.example.liveearthmaps.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "saved_address")
data class Lem_AddressEntity(

    @PrimaryKey(autoGenerate = true) var id: Long?,

    @ColumnInfo(name = "addressName")
    var addressName: String,

    @ColumnInfo(name = "addressDetail")
    var addressDetail: String,

    @ColumnInfo(name = "addressSaveDate")
    var addressSaveDate: String,

    @ColumnInfo(name = "addressLatitude")
    var addressLatitude: Double,

    @ColumnInfo(name = "addressLongitude")
    var addressLongitude: Double,
)
