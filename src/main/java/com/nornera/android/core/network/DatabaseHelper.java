/*
 * Wraps one SQLite connection obtained through SQLiteOpenHelper and exposes query, insert, update,
 * delete, transaction and count helpers over it. The connection is stored in db either by
 * openWritable or by the create, upgrade and downgrade hooks, which SQLiteOpenHelper runs while
 * opening. Because of that, callbacks can use these helpers before getWritableDatabase returns.
 * While db is unset, most helpers do nothing and return null, -1 or 0, but getFileSize and
 * countEntries need it set. Lifecycle events are forwarded to the registered DatabaseCallbacks,
 * with this helper as the argument.
 */
package com.nornera.android.core.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version passed to the superclass, which compares it with the stored version on open
     * to pick create, upgrade or downgrade; kept here only for getVersion.
     */
    private final int version;
    private DatabaseCallbacks callbacks;

    /**
     * Current connection; it stays assigned after closeDatabase, which is why isOpen also asks the
     * connection whether it is still open.
     */
    private SQLiteDatabase db;

    DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, databaseName, factory, version);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String getDatabaseName() {
        return super.getDatabaseName();
    }

    /**
     * Length on disk of the main database file at the connection's path; requires an opened
     * connection.
     */
    public long getFileSize()
    {
        return new File(db.getPath()).length();
    }

    void setCallbacks(DatabaseCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Opens the writable connection or reuses it; on first open or a version change this runs
     * onCreate, onUpgrade or onDowngrade before returning. Returns this for chaining.
     */
    public DatabaseHelper openWritable() {
        this.db = getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return this.db;
    }

    public Cursor rawQuery(String query) {
        return rawQuery(query, null);
    }

    /**
     * Yields null when no connection has been opened yet.
     */
    Cursor rawQuery(String query, String[] selectionArgs) {
        Cursor cursor = null;

        if (this.db != null) {
            cursor = this.db.rawQuery(query, selectionArgs);
        }

        return cursor;
    }

    public Cursor queryAll(String table) {
        return query(table, null, null, null, null, null, null, null);
    }

    public Cursor query(String table, String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String orderBy, String limit) {
        Cursor cursor = null;
        if (this.db != null) {
            cursor = this.db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        return cursor;
    }

    public Cursor query(String table, String[] columns, String selection,
                            String[] selectionArgs, String groupBy, String having,
                            String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    /**
     * Returns the number of deleted rows, or -1 without a connection; a null whereClause removes
     * every row.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        int affectedRows = -1;

        if (this.db != null) {
            affectedRows = this.db.delete(table, whereClause, whereArgs);
        }

        return affectedRows;
    }

    public int deleteAll(String table) {
        return delete(table, null, null);
    }

    public void beginTransaction() {
        if (this.db != null) {
            this.db.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (this.db != null) {
            this.db.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (this.db != null) {
            this.db.endTransaction();
        }
    }

    /**
     * Returns the new row id; -1 comes both from a missing connection and from SQLite's own insert
     * failure.
     */
    public long insert(String table, ContentValues contentValues) {
        long rowId = -1;
        if (this.db != null) {
            rowId = this.db.insert(table, null, contentValues);
        }
        return rowId;
    }

    public void execSql(String sql) {
        if (this.db != null) {
            this.db.execSQL(sql);
        }
    }

    /**
     * Reads the first column of the first row as a long, as for a SELECT COUNT(*) query; gives 0
     * without a connection.
     */
    public long countRows(String query) {
        long count = 0;

        if (this.db != null) {
            count = DatabaseUtils.longForQuery(this.db, query, null);
        }

        return count;
    }

    public boolean isOpen() {
        return db != null && this.db.isOpen();
    }

    public void closeDatabase() {
        if (this.db != null) {
            this.db.close();
        }
    }

    /**
     * Row count of the table, read directly; requires an opened connection.
     */
    public long countEntries(String table)
    {
        return DatabaseUtils.queryNumEntries(this.db, table);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        int affectedRows = -1;
        if (this.db != null) {
            affectedRows = this.db.update(table, values, whereClause, whereArgs);
        }

        return affectedRows;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stores the connection before calling back, because this runs inside getWritableDatabase
        // and the callback issues SQL through this helper's methods.
        this.db = db;
        if (callbacks != null) {
            callbacks.onCreate(this);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.db = db;
        if (callbacks != null) {
            callbacks.onUpgrade(this, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.db = db;
        if (callbacks != null) {
            callbacks.onDowngrade(this, oldVersion, newVersion);
        }
    }
}
