/*
 * Implements the abstract database for Room. createOpenHelper wraps a RoomOpenHelper delegate for
 * schema version 1, which creates, drops and checks the location_logs and tax_logs tables, and the
 * configuration's helper factory turns it into the SQLite helper. On open, the delegate stores the
 * database and starts the invalidation tracker, which watches the same two tables. The DAO
 * accessors create each DAO lazily with double-checked locking, and clearAllTables empties both
 * tables in one transaction before checkpointing and vacuuming.
 */
package kz.valtavan.aparupassenger.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.LocationLogDao;
import app.database.LocationLogDaoImpl;
import app.database.TaxLogDao;
import app.database.TaxLogDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation for ValtavanDataBase. It creates and validates both log tables and hands out
 * one DAO of each kind per database instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ValtavanDataBase_Impl extends ValtavanDataBase {
  // Null until the first locationLogDao() call; volatile so the unlocked read in the accessor sees
  // a fully built instance.
  private volatile LocationLogDao _locationLogDao;

  private volatile TaxLogDao _taxLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version number and the two hash strings let RoomOpenHelper decide whether an existing
    // file matches this schema; when it doesn't and no migration exists, the builder's destructive
    // fallback drops and recreates the tables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes creation repeatable; id is the only NOT NULL column and every other
        // column accepts null, matching the validation maps below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `location_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL, `longitude` REAL, `altitude` REAL, `time` TEXT, `provider` TEXT, `accuracy` REAL, `speed` REAL, `bearing` REAL, `detail` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tax_logs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `orderId` INTEGER, `taxService` TEXT, `detail` TEXT, `latitude` REAL, `longitude` REAL, `altitude` REAL, `loc_time` TEXT, `provider` TEXT, `accuracy` REAL, `speed` REAL, `bearing` REAL)");
        // Room's bookkeeping table keeps the schema identity in row 42, so a later open can
        // compare it with the expected hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '95a2d760f3b93319114d3e7e39939c4d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two data tables are dropped; registered callbacks are then told a destructive
        // migration happened, so they can reset any state tied to the old data.
        _db.execSQL("DROP TABLE IF EXISTS `location_logs`");
        _db.execSQL("DROP TABLE IF EXISTS `tax_logs`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker and the user callbacks run,
        // so both work against this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Clears leftover full-text-search sync triggers after a migration; this schema declares
        // no FTS tables, which is also why the shadow-table map below is empty.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, type affinity, not-null flag and primary-key position; only id
        // has true and position 1, the rest false and 0. The expected TableInfo is compared with
        // what TableInfo.read finds on disk, and the first table that differs ends validation with
        // a message showing both descriptions.
        final HashMap<String, TableInfo.Column> _columnsLocationLogs = new HashMap<String, TableInfo.Column>(10);
        _columnsLocationLogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocationLogs.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationLogs = new TableInfo("location_logs", _columnsLocationLogs, _foreignKeysLocationLogs, _indicesLocationLogs);
        final TableInfo _existingLocationLogs = TableInfo.read(_db, "location_logs");
        if (! _infoLocationLogs.equals(_existingLocationLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "location_logs(kz.valtavan.aparupassenger.model.database.LocationLog).\n"
                  + " Expected:\n" + _infoLocationLogs + "\n"
                  + " Found:\n" + _existingLocationLogs);
        }
        // Same check for tax_logs with twelve columns; its time column is named loc_time, unlike
        // time in location_logs.
        final HashMap<String, TableInfo.Column> _columnsTaxLogs = new HashMap<String, TableInfo.Column>(12);
        _columnsTaxLogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("orderId", new TableInfo.Column("orderId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("taxService", new TableInfo.Column("taxService", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("altitude", new TableInfo.Column("altitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("loc_time", new TableInfo.Column("loc_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("provider", new TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("accuracy", new TableInfo.Column("accuracy", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTaxLogs.put("bearing", new TableInfo.Column("bearing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTaxLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTaxLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTaxLogs = new TableInfo("tax_logs", _columnsTaxLogs, _foreignKeysTaxLogs, _indicesTaxLogs);
        final TableInfo _existingTaxLogs = TableInfo.read(_db, "tax_logs");
        if (! _infoTaxLogs.equals(_existingTaxLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "tax_logs(kz.valtavan.aparupassenger.model.database.TaxLog).\n"
                  + " Expected:\n" + _infoTaxLogs + "\n"
                  + " Found:\n" + _existingTaxLogs);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "95a2d760f3b93319114d3e7e39939c4d", "bc8f50ce01fef3f44839d663934dfb57");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches both tables by name, so writes through either DAO notify the observers
    // of that table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "location_logs","tax_logs");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so the tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `location_logs`");
      _db.execSQL("DELETE FROM `tax_logs`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending pages into the main file.
      // VACUUM, which SQLite refuses inside a transaction, runs only when no outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the type converters it needs, and Room checks these against the converters
    // supplied to the builder.
    _typeConvertersMap.put(LocationLogDao.class, LocationLogDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TaxLogDao.class, TaxLogDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty because the schema declares no auto-migrations, so Room has no specs to create.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public LocationLogDao locationLogDao() {
    // Fast path without locking; the synchronized block repeats the null check so two racing
    // threads create only one LocationLogDaoImpl.
    if (_locationLogDao != null) {
      return _locationLogDao;
    } else {
      synchronized(this) {
        if(_locationLogDao == null) {
          _locationLogDao = new LocationLogDaoImpl(this);
        }
        return _locationLogDao;
      }
    }
  }

  @Override
  public TaxLogDao taxLogDao() {
    // Same double-checked lazy creation as locationLogDao(), using the same lock on this database
    // object.
    if (_taxLogDao != null) {
      return _taxLogDao;
    } else {
      synchronized(this) {
        if(_taxLogDao == null) {
          _taxLogDao = new TaxLogDaoImpl(this);
        }
        return _taxLogDao;
      }
    }
  }
}
