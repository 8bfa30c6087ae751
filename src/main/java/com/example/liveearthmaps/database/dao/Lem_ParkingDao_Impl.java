/*
 * Keeps saved parking spots in the parking_mode table through Room, mirroring the address DAO's
 * structure. The constructor prepares an upsert adapter and a shared delete-by-id statement, both
 * bound to one database. insertParking and deleteParking each run inside their own transaction,
 * which rolls back if the statement throws. getAllParkings turns every row of the table into a
 * Lem_ParkingEntity; the entity's address-named accessors carry the parking_name, parking_detail,
 * parking_date and coordinate columns.
 */
package com.example.liveearthmaps.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.example.liveearthmaps.database.entities.Lem_ParkingEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of Lem_ParkingDao over the parking_mode table. Each write runs in its own
 * transaction.
 */
public final class Lem_ParkingDao_Impl implements Lem_ParkingDao {
  /**
   * Database handle shared by the insert adapter, the delete statement and the read query.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Lem_ParkingEntity> __insertionAdapterOfLem_ParkingEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteParking;

  public Lem_ParkingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLem_ParkingEntity = new EntityInsertionAdapter<Lem_ParkingEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row with an existing id.
        return "INSERT OR REPLACE INTO `parking_mode` (`id`,`parking_name`,`parking_detail`,`parking_date`,`parking_latitude`,`parking_longitude`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Lem_ParkingEntity value) {
        // Bind indices 1 to 6 match the column list above; a null id or null string binds SQL
        // NULL, and the two doubles are bound unconditionally.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getAddressName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddressName());
        }
        if (value.getAddressDetail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddressDetail());
        }
        if (value.getAddressSaveDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddressSaveDate());
        }
        stmt.bindDouble(5, value.getAddressLatitude());
        stmt.bindDouble(6, value.getAddressLongitude());
      }
    };
    // Shared compiled statement; each caller must pair acquire with release, which deleteParking
    // does in its finally block.
    this.__preparedStmtOfDeleteParking = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from parking_mode where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertParking(final Lem_ParkingEntity parkingModel) {
    // Blocking call: throws if a suspending transaction is currently open on this database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the adapter's upsert, so inserting an entity whose id is already stored replaces that
      // row.
      __insertionAdapterOfLem_ParkingEntity.insert(parkingModel);
      // Only a marked transaction commits; any exception skips this line and endTransaction
      // discards the change.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteParking(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteParking.acquire();
    int _argIndex = 1;
    // Bound before the transaction starts; deleting an id that is not present changes zero rows
    // without error.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the statement for reuse whether or not the delete succeeded.
      __preparedStmtOfDeleteParking.release(_stmt);
    }
  }

  @Override
  public List<Lem_ParkingEntity> getAllParkings() {
    final String _sql = "select * from parking_mode";
    // Zero arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Lookups are by column name, so a schema whose columns come back in another order still
      // maps correctly; an absent column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // parking_ columns are read into variables named after address fields because the entity
      // constructor takes them in that position order.
      final int _cursorIndexOfAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_name");
      final int _cursorIndexOfAddressDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_detail");
      final int _cursorIndexOfAddressSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_date");
      final int _cursorIndexOfAddressLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_latitude");
      final int _cursorIndexOfAddressLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "parking_longitude");
      // Capacity comes from the cursor's count; with no rows the loop never runs and an empty list
      // is returned.
      final List<Lem_ParkingEntity> _result = new ArrayList<Lem_ParkingEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Lem_ParkingEntity _item;
        final Long _tmpId;
        // SQL NULL in id or any of the text columns becomes null in the entity rather than a
        // default value.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        final String _tmpAddressName;
        if (_cursor.isNull(_cursorIndexOfAddressName)) {
          _tmpAddressName = null;
        } else {
          _tmpAddressName = _cursor.getString(_cursorIndexOfAddressName);
        }
        final String _tmpAddressDetail;
        if (_cursor.isNull(_cursorIndexOfAddressDetail)) {
          _tmpAddressDetail = null;
        } else {
          _tmpAddressDetail = _cursor.getString(_cursorIndexOfAddressDetail);
        }
        final String _tmpAddressSaveDate;
        if (_cursor.isNull(_cursorIndexOfAddressSaveDate)) {
          _tmpAddressSaveDate = null;
        } else {
          _tmpAddressSaveDate = _cursor.getString(_cursorIndexOfAddressSaveDate);
        }
        final double _tmpAddressLatitude;
        // Latitude and longitude are read directly as doubles to match the entity's primitive
        // parameters.
        _tmpAddressLatitude = _cursor.getDouble(_cursorIndexOfAddressLatitude);
        final double _tmpAddressLongitude;
        _tmpAddressLongitude = _cursor.getDouble(_cursorIndexOfAddressLongitude);
        _item = new Lem_ParkingEntity(_tmpId,_tmpAddressName,_tmpAddressDetail,_tmpAddressSaveDate,_tmpAddressLatitude,_tmpAddressLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters are needed: every field is a Long, String or double.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
