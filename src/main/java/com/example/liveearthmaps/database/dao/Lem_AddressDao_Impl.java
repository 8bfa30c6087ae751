/*
 * Stores, removes and lists saved addresses in the saved_address table through Room. The
 * constructor builds two reusable pieces bound to the given database: an insert adapter that binds
 * an entity's six fields to an upsert, and a shared delete statement keyed by id. insertAddress
 * and deleteAddress each wrap their statement in a transaction that commits only if the statement
 * returns without throwing. getAllAddress reads every row through a cursor and rebuilds entities
 * in the order the cursor yields them.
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

import com.example.liveearthmaps.database.entities.Lem_AddressEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of Lem_AddressDao over the saved_address table. Each write runs in its own
 * transaction.
 */
public final class Lem_AddressDao_Impl implements Lem_AddressDao {
  /**
   * Database that every statement, query and transaction in this DAO runs against; supplied once
   * through the constructor.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Lem_AddressEntity> __insertionAdapterOfLem_AddressEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAddress;

  public Lem_AddressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLem_AddressEntity = new EntityInsertionAdapter<Lem_AddressEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row whose id already exists is removed and rewritten with the
        // new values instead of failing on the key conflict.
        return "INSERT OR REPLACE INTO `saved_address` (`id`,`address_name`,`address_detail`,`storing_date`,`address_latitude`,`address_longitude`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Lem_AddressEntity value) {
        // Placeholders are 1-based and follow the column order in createQuery; the boxed id and
        // the three strings become SQL NULL when null, while latitude and longitude are primitives
        // and are always bound as numbers.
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
    // Compiled once and reused across calls; acquire hands the statement out, and release must
    // follow so the next caller can get it.
    this.__preparedStmtOfDeleteAddress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from saved_address where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAddress(final Lem_AddressEntity addressModel) {
    // Fails fast if a suspending transaction is open on this database, since this blocking write
    // cannot join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
      // block rolls the write back.
      __insertionAdapterOfLem_AddressEntity.insert(addressModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAddress(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAddress.acquire();
    int _argIndex = 1;
    // An id with no matching row deletes nothing and raises no error; the affected-row count from
    // executeUpdateDelete is discarded.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after the transaction ends, even on failure, so the shared statement is never left
      // checked out.
      __preparedStmtOfDeleteAddress.release(_stmt);
    }
  }

  @Override
  public List<Lem_AddressEntity> getAllAddress() {
    final String _sql = "select * from saved_address";
    // Pooled query with zero bind arguments; it is handed back in the finally block once the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // maybeCopy is false, so the live cursor is used directly rather than copied; null means no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the order returned by select * does not matter; a missing
      // column makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAddressName = CursorUtil.getColumnIndexOrThrow(_cursor, "address_name");
      final int _cursorIndexOfAddressDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "address_detail");
      final int _cursorIndexOfAddressSaveDate = CursorUtil.getColumnIndexOrThrow(_cursor, "storing_date");
      final int _cursorIndexOfAddressLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "address_latitude");
      final int _cursorIndexOfAddressLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "address_longitude");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<Lem_AddressEntity> _result = new ArrayList<Lem_AddressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Lem_AddressEntity _item;
        final Long _tmpId;
        // Nullable columns are checked with isNull first so that SQL NULL maps to a Java null.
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
        // Coordinates are read without a null check because the entity takes them as primitive
        // doubles.
        _tmpAddressLatitude = _cursor.getDouble(_cursorIndexOfAddressLatitude);
        final double _tmpAddressLongitude;
        _tmpAddressLongitude = _cursor.getDouble(_cursorIndexOfAddressLongitude);
        _item = new Lem_AddressEntity(_tmpId,_tmpAddressName,_tmpAddressDetail,_tmpAddressSaveDate,_tmpAddressLatitude,_tmpAddressLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps to a Long, String or double that SQLite binds directly, so no
   * type converters are involved.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
