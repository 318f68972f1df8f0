/*
 * Maps model objects to SQLite rows by reflection. The constructor hands a SchemaBuilder to the
 * caller's SchemaConfigurer. The configurer registers the database name and, for each model class,
 * a table name, key and field-to-column list, and SQLiteOpenHelper builds every table from that at
 * version 7. Each read, insert and delete opens its own helper on the application context, runs
 * one statement and closes the helper in finally. Errors in these operations go to ErrorReporter
 * and become null, an empty list or false. toContentValues and readEntity copy declared fields to
 * and from columns, using putValue and readValue for the typing.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kz.valtavan.aparupassenger.model.quanetroDatabae.FailureStateData;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

public class SqlStore {

    private final SchemaBuilder schema;
    private OpenHelper helper;

    /**
     * configure runs before the helper exists, so it must set the database name, which OpenHelper
     * reads once here.
     */
    public SqlStore(Context context, SchemaConfigurer schemaConfigurer) {
        this.schema = new SchemaBuilder(this);
        schemaConfigurer.configure(schema);
        helper = new OpenHelper(context, schema);
    }

    private class OpenHelper extends SQLiteOpenHelper {
        private SchemaBuilder schema;

        public OpenHelper(Context context, SchemaBuilder schema) {
            // Raising version 7 makes onUpgrade drop and rebuild every registered table,
            // discarding stored rows.
            super(context, schema.databaseName, null, 7);
            this.schema = schema;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String statement: schema.buildCreateStatements()) {
                db.execSQL(statement);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //When version number changes, drop the tables and create them again.
            for (Class<?> modelClass : schema.tableInfos.keySet()) {
                // Only tables of classes still registered are dropped; a table whose class is no
                // longer in the schema stays in the file.
                db.execSQL("DROP TABLE IF EXISTS " + schema.getTableName(modelClass));
            }
            onCreate(db);
        }
    }

    /**
     * Picks the Cursor getter from the column's declared SQL type, ignoring case. "byte" and
     * "blob" both read a blob, and a stored int above 0 reads as true. A type outside this list,
     * such as "real" or "varchar", yields null.
     */
    private Object readValue(Cursor cursor, int columnIndex, String typeDescription) {
        typeDescription = typeDescription.toLowerCase();
        if (typeDescription.equals("boolean")) { return cursor.getInt(columnIndex) > 0; }
        if (typeDescription.equals("byte")) { return cursor.getBlob(columnIndex); }
        if (typeDescription.equals("double")) { return cursor.getDouble(columnIndex); }
        if (typeDescription.equals("float")) { return cursor.getFloat(columnIndex); }
        if (typeDescription.equals("int") || typeDescription.equals("integer")) { return cursor.getInt(columnIndex); }
        if (typeDescription.equals("long")) { return cursor.getLong(columnIndex); }
        if (typeDescription.equals("short")) { return cursor.getShort(columnIndex); }
        if (typeDescription.equals("text")) { return cursor.getString(columnIndex); }
        if (typeDescription.equals("blob")) { return cursor.getBlob(columnIndex); }

        return null;
    }

    private void putValue(ContentValues contentValues, String key, Object value) {
        // Null is stored as SQL NULL rather than skipped.
        if (value == null) { contentValues.putNull(key); return; }
        // Matches the value's runtime class, and getClass never returns a primitive class, so only
        // the boxed names can match. A value of any other type, such as a Date, adds no entry and
        // its column is left out of the insert.
        String typeName = value.getClass().getName();
        if (typeName.equals(Boolean.class.getName()) || typeName.equals(boolean.class.getName())){ contentValues.put(key, (Boolean) value); return; }
        if (typeName.equals(Byte.class.getName()) || typeName.equals(byte.class.getName())) { contentValues.put(key, (Byte) value); return; }
        if (typeName.equals(Double.class.getName()) || typeName.equals(double.class.getName())) { contentValues.put(key, (Double) value); return; }
        if (typeName.equals(Float.class.getName()) || typeName.equals(float.class.getName())) { contentValues.put(key, (Float) value); return; }
        if (typeName.equals(Integer.class.getName()) || typeName.equals(int.class.getName())) { contentValues.put(key, (Integer) value); return; }
        if (typeName.equals(Long.class.getName()) || typeName.equals(long.class.getName())) { contentValues.put(key, (Long) value); return; }
        if (typeName.equals(Short.class.getName()) || typeName.equals(short.class.getName())) { contentValues.put(key, (Short) value); return; }
        if (typeName.equals(String.class.getName())) { contentValues.put(key, (String) value); return; }
        if (typeName.equals(byte[].class.getName()) || typeName.equals(byte.class.getName())) { contentValues.put(key, (byte[]) value); return; }
    }

    public <T> T findById(Object id, Class<T> clazz) {
        T result = null;
        OpenHelper helper = this.new OpenHelper(ValtavanApplication.getContext(), schema);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Matches a column literally named id, whatever idColumnName holds, and reads only the
            // first matching row. A null id throws inside the try, so the error is reported and
            // null is returned.
            cursor = db.query(schema.getTableName(clazz), null, "id=?", new String[]{ id.toString() }, null, null, null);
            if (cursor.moveToFirst()) {
                result = schema.readEntity(cursor, clazz);
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        } finally {
            if (cursor != null) { cursor.close(); }
            helper.close();
        }
        return result;
    }

    public <T> List<T> query(String whereClause, String[] args, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        OpenHelper helper = this.new OpenHelper(ValtavanApplication.getContext(), schema);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // A null whereClause returns every row; args bind to the ? placeholders in order.
            cursor = db.query(schema.getTableName(clazz), null, whereClause, args, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    // FailureStateData rows are read by column position instead of by reflection.
                    // continue in a do-while still evaluates moveToNext, so the loop keeps
                    // advancing.
                    if (clazz == FailureStateData.class) {
                        result.add((T)schema.readFailureStateData(cursor));
                        continue;
                    }
                    result.add(schema.readEntity(cursor, clazz));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        } finally {
            if (cursor != null) { cursor.close(); }
            helper.close();
        }
        return result;
    }

    public boolean hasColumn(String tableName, String columnToCheck) {
        OpenHelper helper = this.new OpenHelper(ValtavanApplication.getContext(), schema);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            // A missing table yields no rows, so reading column 1 throws; the error is reported
            // and false is returned. Column 1 of table_info holds the column name, which is
            // compared case-sensitively.
            cursor.moveToFirst();
            boolean has = false;
            do {
                if (cursor.getString(1).equals(columnToCheck)) { has = true; }
            } while(cursor.moveToNext());
            cursor.close();
            return has;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        } finally {
            if (cursor != null) { cursor.close(); }
            helper.close();
        }
        return false;
    }

    public <T> boolean deleteById(Object id, Class<T> clazz) {
        boolean result = false;
        OpenHelper helper = this.new OpenHelper(ValtavanApplication.getContext(), schema);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Concatenation turns the id into text, so a null id matches the string "null". A true
            // result means the delete ran, not that a row was removed.
            db.delete(schema.getTableName(clazz), "id=?", new String[]{ "" + id });
            result = true;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        } finally {
            helper.close();
        }
        return result;
    }

    public <T> boolean deleteWhere(String whereClause, String[] args, Class<T> clazz) {
        boolean result = false;
        OpenHelper helper = this.new OpenHelper(ValtavanApplication.getContext(), schema);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // A null whereClause deletes every row in the table.
            db.delete(schema.getTableName(clazz), whereClause, args);
            result = true;
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        } finally {
            helper.close();
        }
        return result;
    }

    /**
     * Returns the same model instance, or null when the row was not stored, for example on a
     * constraint violation. On an error the error is reported and the model comes back
     * unchanged. With auto-increment, the id is left out of the values so SQLite assigns it.
     */
    public <T> T insert(T model, Class<T> clazz) {
        OpenHelper helper = this.new OpenHelper(ValtavanApplication.getContext(), schema);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            String tableName = schema.getTableName(clazz);
            boolean autoIncrement = schema.isAutoIncrement(clazz);
            ContentValues values = schema.toContentValues(model, autoIncrement, clazz);
            // SQLiteDatabase.insert catches SQL errors and returns -1 instead of throwing, and the
            // null return below detects that.
            long insertId = db.insert(tableName, null, values);
            if (insertId == -1) {
                return null;
            }
			if (schema.isAutoIncrement(clazz)) {
			    setId(model, schema.getIdFieldName(clazz), insertId);
			}
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        } finally {
            helper.close();
        }
        return model;
    }

    private <T> void setId(T model, String idFieldName, Object value) {
        // Does nothing: the generated id is not written back to the model.
	}

	public class SchemaBuilder {
        public String databaseName;
        /**
         * Both maps are keyed by model class and are filled together in getOrCreateTable.
         */
        private final HashMap<Class<?>, TableInfo> tableInfos;
        private final HashMap<Class<?>, List<ColumnInfo>> columnInfos;
        private SqlStore owner;

        public SchemaBuilder(SqlStore owner) {
            tableInfos = new HashMap<Class<?>, TableInfo>();
            columnInfos = new HashMap<Class<?>, List<ColumnInfo>>();
            this.owner = owner;
        }

        /**
         * Registers a class the first time it is mentioned. addColumn depends on this having
         * happened, because it looks up the column list without creating it.
         */
        private TableInfo getOrCreateTable(Class<?> clazz) {
            if (!tableInfos.containsKey(clazz)) {
                tableInfos.put(clazz, new TableInfo());
                columnInfos.put(clazz, new ArrayList<ColumnInfo>());
            }
            return tableInfos.get(clazz);
        }

        public SchemaBuilder setDatabaseName(String name) {
            this.databaseName = name;
            return this;
        }

        public SchemaBuilder setTableName(String name, Class<?> modelClass) {
            getOrCreateTable(modelClass).tableName = name;
            return this;
        }

        public SchemaBuilder addColumn(String fieldName, String columnName, String sqlType, Class<?> modelClass) {
            addConvertedColumn(fieldName, columnName, sqlType, null, modelClass);
            return this;
        }

        public SchemaBuilder setPrimaryKey(String fieldName, String columnName, String sqlType, Class<?> modelClass) {
            TableInfo tableInfo = getOrCreateTable(modelClass);
            tableInfo.idFieldName = fieldName;
            // An empty column name falls back to the field name.
            tableInfo.idColumnName = "".equals(columnName)? fieldName: columnName;
            tableInfo.idSqlType = sqlType;
            return this;
        }

        public SchemaBuilder setAutoIncrement(boolean yes, Class<?> modelClass) {
            getOrCreateTable(modelClass).autoIncrement = yes;
            return this;
        }

        /**
         * Needs an earlier setTableName, setPrimaryKey or setAutoIncrement call for this class;
         * otherwise the column list is null and this throws. Columns appear in the CREATE
         * statement in the order they are added here.
         */
        public SchemaBuilder addConvertedColumn(String fieldName, String columnName, String sqlType, ValueConverter converter, Class<?> modelClass) {
            columnInfos.get(modelClass).add(new ColumnInfo(fieldName, columnName, sqlType, converter));
            return this;
        }

        /**
         * For an unregistered class get returns null and this throws NullPointerException;
         * isAutoIncrement behaves the same way.
         */
        protected <T> String getTableName(Class<T> clazz) {
            return tableInfos.get(clazz).tableName;
        }

        public <T> boolean isAutoIncrement(Class<T> clazz) {
            return tableInfos.get(clazz).autoIncrement;
        }

        /**
         * Unlike getTableName, this registers an unknown class with empty names instead of
         * throwing.
         */
        public <T> String getIdFieldName(Class<T> modelClass) {
            return getOrCreateTable(modelClass).idFieldName;
        }

        public <T> String getIdColumnName(Class<T> modelClass) {
            return getOrCreateTable(modelClass).idColumnName;
        }

        public <T> ContentValues toContentValues(T model, boolean idIsAutoIncrement, Class<T> modelClass) {
            ContentValues contentValues = new ContentValues();
            List<ColumnInfo> cols = columnInfos.get(modelClass);
            try {
                if (!idIsAutoIncrement) { //The ID is not autoincrement, set it manually instead.
                    // getDeclaredField sees only fields declared on modelClass itself, not
                    // inherited ones. A missing field is printed, and the values gathered so far
                    // are returned.
                    Field idField = modelClass.getDeclaredField(getIdFieldName(modelClass));
                    idField.setAccessible(true);
                    Object id = idField.get(model);
                    owner.putValue(contentValues, getIdColumnName(modelClass), id);
                }
                for (ColumnInfo colInfo : cols) {
                    Field f = modelClass.getDeclaredField(colInfo.fieldName);
                    f.setAccessible(true);
                    Object rawValue = f.get(model);
                    Object columnValue = colInfo.toColumnValue(rawValue);
                    // A value that putValue does not recognise leaves this column out.
                    owner.putValue(contentValues, colInfo.columnName, columnValue);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return contentValues;
        }

        public <T> T readEntity(Cursor cursor, Class<T> clazz) {
            T result = null;
            try {
                // Needs an accessible no-argument constructor; otherwise the failure is printed
                // and null is returned.
                result = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            if (result == null) { return null; }
            try {
                for (ColumnInfo colInfo : columnInfos.get(clazz)) {
                    Field f = clazz.getDeclaredField(colInfo.fieldName);
                    f.setAccessible(true);
                    Object rawValue = readValue(cursor, cursor.getColumnIndex(colInfo.columnName), colInfo.sqlType);

                    try {
                        Object valueToSet = colInfo.fromColumnValue(rawValue);
                        // Because fromColumnValue returns its input unchanged, only a text column
                        // holding exactly ##[ignore] skips the assignment.
                        if (!"##[ignore]".equals(valueToSet)) { //The special value case ##[ignore] is to skip setting the value all together.
                            f.setAccessible(true);
                            f.set(result, valueToSet);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return result;
        }

        public FailureStateData readFailureStateData(Cursor cursor) {
            try {
                // Reads columns 0 to 3 by position, so the table must hold three integer columns
                // followed by a text column. A third value of 0 is false and any other number is
                // true. A non-numeric value is reported and null is returned, and query adds that
                // null to its list.
                return new FailureStateData(
                        Integer.parseInt(cursor.getString(0)),
                        Integer.parseInt(cursor.getString(1)),
                        Integer.parseInt(cursor.getString(2)) != 0,
                        cursor.getString(3));
            } catch (Exception e) {
                ErrorReporter.reportError(e);
            }

            return null;
        }

        public List<String> buildCreateStatements() {
            List<String> result = new ArrayList<String>();
            // Tables are created in HashMap iteration order, which is unspecified.
            for (Map.Entry<Class<?>, TableInfo> tableInfoEntry: tableInfos.entrySet()) {
                Class<?> entityClass = tableInfoEntry.getKey();
                TableInfo tableInfo = tableInfoEntry.getValue();

                // Every key is declared primary key autoincrement whatever the autoIncrement flag
                // says. SQLite accepts that only on INTEGER, so idSqlType must be INTEGER.
                String pkStatement = String.format(" %s %s primary key autoincrement, \n ", tableInfo.idColumnName, tableInfo.idSqlType);
                String columns = "";
                for (ColumnInfo colInfo: columnInfos.get(entityClass)) {
                    if (!"".equals(columns)) { columns += ", \n"; }
                    columns += String.format(" %s %s ", colInfo.columnName, colInfo.sqlType);
                }
                // For table pins with key id INTEGER and one column name TEXT, this gives CREATE
                // TABLE pins( id INTEGER primary key autoincrement, name TEXT ), apart from
                // whitespace. The key clause always ends in a comma, so each table needs at least
                // one column.
                String statement = String.format("CREATE TABLE %s(%s %s); \n\n", tableInfo.tableName, pkStatement, columns);
                result.add(statement);
            }
            return result;
        }

        private class TableInfo {
            public String tableName = "";
            public String idFieldName = "";
            public String idColumnName = "";
            public boolean autoIncrement = false;
            public String idSqlType = "";
        }

        private class ColumnInfo {
            public String fieldName;
            public String columnName;
            public String sqlType;

            public ColumnInfo(String fieldName, String columnName, String sqlType, ValueConverter converter) {
                this.fieldName = fieldName;
                this.columnName = "".equals(columnName)? fieldName: columnName;
                this.sqlType = sqlType;
            }

            /**
             * Values pass through toColumnValue and fromColumnValue unchanged.
             */
            public Object toColumnValue(Object rawValue) {
                return rawValue;
            }

            public Object fromColumnValue(Object rawValue) {
                return rawValue;
            }
        }
    }

    public interface SchemaConfigurer {
        /**
         * Called once, from the SqlStore constructor.
         */
        public void configure(SchemaBuilder schema);
    }

    public interface ValueConverter {
    }

    private File databaseFile() {
        // The path is taken from the Context's database directory.
        return ValtavanApplication.getContext().getDatabasePath(schema.databaseName);
    }

    public void deleteDatabaseFile() {
        try {
            File f = databaseFile();
            // Removes only the main database file at the Context's database path, and nothing is
            // reported if delete returns false.
            if (f.exists()) { f.delete(); }
        } catch (Exception e) {
            ErrorReporter.reportError(e);
        }
    }
}
