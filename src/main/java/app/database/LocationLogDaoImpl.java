/*
 * Carries out the three LocationLogDao operations on a RoomDatabase. Inserts pass through an
 * insertion adapter that binds each field of a LocationLog to a parameter, and deletes reuse one
 * shared prepared statement. Both writes run inside a transaction that is committed only when the
 * statement finishes without throwing. getAll runs a parameterless SELECT, finds every column by
 * name and rebuilds one LocationLog per row. A SQL NULL in any column except id comes back as a
 * Java null.
 */
package app.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kz.valtavan.aparupassenger.model.database.LocationLog;

/**
 * Room implementation of LocationLogDao, in the form Room 2.4.2 generates. Every value reaches SQLite
 * as a bound parameter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocationLogDaoImpl implements LocationLogDao {
  // Every operation in this class runs through this database, so they all share its transactions
  // and connections.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocationLog> __insertionAdapterOfLocationLog;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public LocationLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationLog = new EntityInsertionAdapter<LocationLog>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next autoincrement id.
        return "INSERT OR ABORT INTO `location_logs` (`id`,`latitude`,`longitude`,`altitude`,`time`,`provider`,`accuracy`,`speed`,`bearing`,`detail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Parameter numbers follow the column list in createQuery, 1 for id through 10 for detail;
      // adding a column means changing both places in the same order.
      @Override
      public void bind(SupportSQLiteStatement stmt, LocationLog value) {
        stmt.bindLong(1, value.getId());
        // Each nullable field is checked first, so a null value is stored as SQL NULL instead of
        // failing on unboxing.
        if (value.getLatitude() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLongitude());
        }
        if (value.getAltitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getAltitude());
        }
        if (value.getTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTime());
        }
        if (value.getProvider() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProvider());
        }
        if (value.getAccuracy() == null) {
          stmt.bindNull(7);
        } else {
          // The Float accuracy value is widened to double for binding and read back with getFloat
          // in getAll.
          stmt.bindDouble(7, value.getAccuracy());
        }
        if (value.getSpeed() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.getSpeed());
        }
        if (value.getBearing() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.getBearing());
        }
        if (value.getDetail() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDetail());
        }
      }
    };
    // A single statement is compiled once and shared; acquire and release in deleteById hand it
    // out and return it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM location_logs WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LocationLog locationLog) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, for example when INSERT OR ABORT meets an id that already exists,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationLog.insert(locationLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement must be released in the finally block; otherwise later calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row deletes nothing and raises no error; the affected-row count is
      // ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<LocationLog> getAll() {
    final String _sql = "SELECT * FROM location_logs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passing false asks for the cursor without copying it first, so the rows are read straight
    // from the query result.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // If the table lacks one of these columns, the lookup throws instead of returning -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      // The list is sized from the row count, so reading an empty table allocates nothing beyond
      // the list itself.
      final List<LocationLog> _result = new ArrayList<LocationLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationLog _item;
        final int _tmpId;
        // id is read with getInt and no NULL check, unlike every other column.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        final Double _tmpAltitude;
        if (_cursor.isNull(_cursorIndexOfAltitude)) {
          _tmpAltitude = null;
        } else {
          _tmpAltitude = _cursor.getDouble(_cursorIndexOfAltitude);
        }
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final String _tmpProvider;
        if (_cursor.isNull(_cursorIndexOfProvider)) {
          _tmpProvider = null;
        } else {
          _tmpProvider = _cursor.getString(_cursorIndexOfProvider);
        }
        final Float _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getFloat(_cursorIndexOfAccuracy);
        }
        final Float _tmpSpeed;
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _tmpSpeed = null;
        } else {
          _tmpSpeed = _cursor.getFloat(_cursorIndexOfSpeed);
        }
        final Float _tmpBearing;
        if (_cursor.isNull(_cursorIndexOfBearing)) {
          _tmpBearing = null;
        } else {
          _tmpBearing = _cursor.getFloat(_cursorIndexOfBearing);
        }
        final String _tmpDetail;
        if (_cursor.isNull(_cursorIndexOfDetail)) {
          _tmpDetail = null;
        } else {
          _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
        }
        // The arguments must follow the LocationLog constructor's parameter order. For example,
        // swapping latitude and longitude here would mirror every position that is read.
        _item = new LocationLog(_tmpId,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpTime,_tmpProvider,_tmpAccuracy,_tmpSpeed,_tmpBearing,_tmpDetail);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping a row throws, so the cursor is always closed and the query object
      // always released.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because this DAO needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
