package com.example.liveearthmaps.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.example.liveearthmaps.database.dao.Lem_AddressDao;
import com.example.liveearthmaps.database.dao.Lem_AddressDao_Impl;
import com.example.liveearthmaps.database.dao.Lem_ParkingDao;
import com.example.liveearthmaps.database.dao.Lem_ParkingDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of Lem_AppDatabase, found by Room.databaseBuilder through its name. The
 * tables and columns are the ones the DAO _Impl classes read and write: saved_address and parking_mode.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Lem_AppDatabase_Impl extends Lem_AppDatabase {
  private volatile Lem_AddressDao _lemAddressDao;

  private volatile Lem_ParkingDao _lemParkingDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The id column may be NULL on insert, which makes SQLite assign the next id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `saved_address` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `address_name` TEXT NOT NULL, `address_detail` TEXT NOT NULL, `storing_date` TEXT NOT NULL, `address_latitude` REAL NOT NULL, `address_longitude` REAL NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `parking_mode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `parking_name` TEXT NOT NULL, `parking_detail` TEXT NOT NULL, `parking_date` TEXT NOT NULL, `parking_latitude` REAL NOT NULL, `parking_longitude` REAL NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '771d6c73f728c5e4198fae1f9a113a7d')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `saved_address`");
        db.execSQL("DROP TABLE IF EXISTS `parking_mode`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // An existing file whose tables differ from the ones created above is refused.
        final TableInfo _infoSavedAddress = new TableInfo("saved_address", columns("address_name", "address_detail", "storing_date", "address_latitude", "address_longitude"), new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSavedAddress = TableInfo.read(db, "saved_address");
        if (!_infoSavedAddress.equals(_existingSavedAddress)) {
          return new RoomOpenHelper.ValidationResult(false, "saved_address(com.example.liveearthmaps.database.entities.Lem_AddressEntity).\n"
                  + " Expected:\n" + _infoSavedAddress + "\n"
                  + " Found:\n" + _existingSavedAddress);
        }
        final TableInfo _infoParkings = new TableInfo("parking_mode", columns("parking_name", "parking_detail", "parking_date", "parking_latitude", "parking_longitude"), new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingParkings = TableInfo.read(db, "parking_mode");
        if (!_infoParkings.equals(_existingParkings)) {
          return new RoomOpenHelper.ValidationResult(false, "parking_mode(com.example.liveearthmaps.database.entities.Lem_ParkingEntity).\n"
                  + " Expected:\n" + _infoParkings + "\n"
                  + " Found:\n" + _existingParkings);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "771d6c73f728c5e4198fae1f9a113a7d", "f29617e6c04075186cea31c9638109c2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Both tables have the same shape: a nullable autoincrement id, three texts, then latitude and
   * longitude, all named by the caller.
   */
  private static HashMap<String, TableInfo.Column> columns(String name, String detail, String date,
      String latitude, String longitude) {
    final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(6);
    _columns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put(name, new TableInfo.Column(name, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put(detail, new TableInfo.Column(detail, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put(date, new TableInfo.Column(date, "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put(latitude, new TableInfo.Column(latitude, "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    _columns.put(longitude, new TableInfo.Column(longitude, "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
    return _columns;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "saved_address","parking_mode");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `saved_address`");
      _db.execSQL("DELETE FROM `parking_mode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(Lem_AddressDao.class, Lem_AddressDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Lem_ParkingDao.class, Lem_ParkingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public Lem_AddressDao AddressDao() {
    if (_lemAddressDao != null) {
      return _lemAddressDao;
    } else {
      synchronized(this) {
        if(_lemAddressDao == null) {
          _lemAddressDao = new Lem_AddressDao_Impl(this);
        }
        return _lemAddressDao;
      }
    }
  }

  @Override
  public Lem_ParkingDao ParkingDao() {
    if (_lemParkingDao != null) {
      return _lemParkingDao;
    } else {
      synchronized(this) {
        if(_lemParkingDao == null) {
          _lemParkingDao = new Lem_ParkingDao_Impl(this);
        }
        return _lemParkingDao;
      }
    }
  }
}
