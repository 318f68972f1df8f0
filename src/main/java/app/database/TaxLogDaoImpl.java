/*
 * Stores, deletes and lists TaxLog rows in the tax_logs table through the given RoomDatabase.
 * insert hands the entity to an insertion adapter, whose bind writes each field into its numbered
 * parameter. deleteById fills one shared DELETE statement. getAll maps each row back through the
 * TaxLog constructor. Both writes run inside a transaction, and every method first asserts it is
 * not called within a suspending transaction.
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

import kz.valtavan.aparupassenger.model.database.TaxLog;

/**
 * Room implementation of TaxLogDao, in the form Room 2.4.2 generates. Every value reaches SQLite
 * as a bound parameter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TaxLogDaoImpl implements TaxLogDao {
  // Every query and transaction here goes through this database, which also backs the two
  // statement holders below.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for every insert.
  private final EntityInsertionAdapter<TaxLog> __insertionAdapterOfTaxLog;

  // One DELETE statement shared across calls: acquire hands it out and release returns it, so each
  // acquire needs a matching release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Only builds the statement holders; no SQL runs until a DAO method is called.
  public TaxLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTaxLog = new EntityInsertionAdapter<TaxLog>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite assigns the next autoincrement id.
        return "INSERT OR ABORT INTO `tax_logs` (`id`,`orderId`,`taxService`,`detail`,`latitude`,`longitude`,`altitude`,`loc_time`,`provider`,`accuracy`,`speed`,`bearing`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxLog value) {
        // The id is a primitive and is always bound; an id of 0 turns into NULL through the
        // query's nullif.
        stmt.bindLong(1, value.getId());
        // Each nullable field binds SQL NULL when its getter returns null, otherwise its typed
        // value. Indices 2 to 12 follow the column list in createQuery, so reordering either side
        // shifts every value into the wrong column.
        if (value.getOrderId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getOrderId());
        }
        if (value.getTaxService() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTaxService());
        }
        if (value.getDetail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDetail());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getLongitude());
        }
        if (value.getAltitude() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.getAltitude());
        }
        if (value.getLoc_time() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getLoc_time());
        }
        if (value.getProvider() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProvider());
        }
        // Accuracy, speed and bearing are bound as doubles here but read back with getFloat in
        // getAll.
        if (value.getAccuracy() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.getAccuracy());
        }
        if (value.getSpeed() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.getSpeed());
        }
        if (value.getBearing() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.getBearing());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tax_logs WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TaxLog taxLog) {
    // Fails at once when called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With INSERT OR ABORT, an id that already exists throws here. setTransactionSuccessful is
      // then skipped, so the transaction is rolled back.
      __insertionAdapterOfTaxLog.insert(taxLog);
      __db.setTransactionSuccessful();
    } finally {
      // Always runs, and commits only when the transaction was marked successful.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound as the only parameter. An id with no row deletes nothing and raises no
    // error.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after the transaction ends, even when the delete threw, so the shared statement is
      // always handed back.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<TaxLog> getAll() {
    final String _sql = "SELECT * FROM tax_logs";
    // The query takes no arguments. It comes from Room's pool and goes back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used directly rather than copied, and no cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, before the loop, so the order SELECT * returns them in
      // does not matter. A missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfTaxService = CursorUtil.getColumnIndexOrThrow(_cursor, "taxService");
      final int _cursorIndexOfDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "detail");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
      final int _cursorIndexOfLoctime = CursorUtil.getColumnIndexOrThrow(_cursor, "loc_time");
      final int _cursorIndexOfProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "provider");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "bearing");
      // An empty table gives an empty list, not null.
      final List<TaxLog> _result = new ArrayList<TaxLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TaxLog _item;
        final int _tmpId;
        // Not null-checked, because TaxLog takes the id as a primitive int.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpOrderId;
        // isNull is checked first, because getInt on a NULL value returns 0 and the null would be
        // lost.
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        }
        final String _tmpTaxService;
        if (_cursor.isNull(_cursorIndexOfTaxService)) {
          _tmpTaxService = null;
        } else {
          _tmpTaxService = _cursor.getString(_cursorIndexOfTaxService);
        }
        final String _tmpDetail;
        if (_cursor.isNull(_cursorIndexOfDetail)) {
          _tmpDetail = null;
        } else {
          _tmpDetail = _cursor.getString(_cursorIndexOfDetail);
        }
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
        final String _tmpLoctime;
        if (_cursor.isNull(_cursorIndexOfLoctime)) {
          _tmpLoctime = null;
        } else {
          _tmpLoctime = _cursor.getString(_cursorIndexOfLoctime);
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
        // The arguments follow the TaxLog constructor's parameter order, which differs from
        // nothing but must stay in step with it.
        _item = new TaxLog(_tmpId,_tmpOrderId,_tmpTaxService,_tmpDetail,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpLoctime,_tmpProvider,_tmpAccuracy,_tmpSpeed,_tmpBearing);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty, because every column maps to a primitive, a boxed number or a String, so no type
  // converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
