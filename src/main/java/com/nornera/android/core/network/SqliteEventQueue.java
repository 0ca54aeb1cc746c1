/*
 * Persists queued events as rows of an events table, storing each value map as a serialized blob.
 * Rows are deleted by id, by type, all at once, or by trimming. Every operation opens the shared
 * DatabaseManager, runs its SQL and closes it again, and the public queue operations synchronize
 * on the queue. As that manager's DatabaseCallbacks, it creates the table on first open and drops
 * and recreates it on any version change, losing the stored events. Failures go to
 * DatabaseManager.handleError, and an optional StatsListener receives before and after figures for
 * each trim.
 */
package com.nornera.android.core.network;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.nornera.android.core.log.LogTags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@link EventQueue} implementation backed by a SQLite Database. When the entry or size limits are
 * exceeded, half of the entries are evicted, oldest first or by priority group.
 */
public class SqliteEventQueue
        implements EventQueue, DatabaseCallbacks
{

    private static final String LOG_TAG = LogTags.getTag(SqliteEventQueue.class);
    @VisibleForTesting public static final String TABLE_NAME = "events";
    @VisibleForTesting static final String COLUMN_ID = "_id";
    @VisibleForTesting static final String COLUMN_TIMESTAMP = "timestamp";
    @VisibleForTesting static final String COLUMN_EVENT_VALUES = "event_values";
    @VisibleForTesting static final String COLUMN_EVENT_TYPE = "event_type";
    @VisibleForTesting static final String COLUMN_BYTE_SIZE = "byte_size";
    /**
     * The table has no byte_size column; that name exists only as an alias in summaryQuery.
     */
    @VisibleForTesting
    static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_TIMESTAMP + " INTEGER, " +
            COLUMN_EVENT_VALUES + " BLOB, " +
            COLUMN_EVENT_TYPE + " TEXT);";
    @VisibleForTesting static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    @VisibleForTesting
    public DatabaseManager databaseManager;
    /**
     * Lists of event types; the position of a group decides how late its events are trimmed.
     */
    @VisibleForTesting private List<List<String>> priorityGroups;

    /**
     * Limits checked by enqueue and trimEvents; the Builder leaves them at 0 unless set, and with
     * 0 any stored row already counts as over the limit.
     */
    private long maxBytes;
    private int maxEntries;
    private StatsListener listener;

    private SqliteEventQueue(Builder builder)
    {
        this.priorityGroups = builder.priorityGroups;
        this.maxEntries = builder.maxEntries;
        this.maxBytes = builder.maxBytes;
        this.databaseManager = builder.databaseManager;
        // Registers the table-creating hooks before any open, so the first connection creates the
        // table.
        this.databaseManager.setCallbacks(this);
        this.listener = builder.listener;
    }

    /**
     * Returns 3 if the insert failed, 2 if the row was stored but a limit is reached or passed,
     * and 1 otherwise. Example: with maxEntries 100 and 100 rows after the insert, the result is
     * 2. A failed count or size read returns -1, which never reaches a non-negative limit.
     */
    @Override
    public synchronized int enqueue(EventEntry eventEntry)
    {
        if (!insertEvent(eventEntry))
        {
            return 3;
        }
        else if (count() >= maxEntries || getSizeInBytes() >= maxBytes)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    /**
     * Deletes half the rows when either limit is strictly exceeded, while enqueue's >= check
     * signals one step earlier. With priority groups, rows are ranked by group; otherwise the
     * oldest timestamps go first. The reported status stays STATUS_STARTED unless an error occurs.
     */
    @Override
    public synchronized void trimEvents()
    {
        StorageStats.Builder statsBuilder = new StorageStats.Builder().setStatus(StorageStats.STATUS_STARTED);
        if (listener != null)
        {
            fillBeforeStats(statsBuilder);
        }

        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db == null)
            {
                // The finally block still reports stats for this skipped run.
                return;
            }
            long entriesCount = db.countEntries(TABLE_NAME);
            long fileSize = db.getFileSize();
            // Size is the database file length on disk, which SQLite may keep after rows are
            // deleted, so a size-triggered trim can repeat on later calls.
            if (entriesCount > maxEntries || fileSize > maxBytes)
            {
                // Drop half of the stored entries
                long entriesToDelete = entriesCount / 2;
                String sql;
                // For 101 rows, entriesToDelete is 101 / 2 = 50 under integer division.
                if (priorityGroups != null && priorityGroups.size() > 0)
                {
                    sql = priorityTrimQuery(entriesToDelete);
                }
                else
                {
                    sql = trimQuery(entriesToDelete);
                }
                db.execSql(sql);
            }

            databaseManager.close();
        }
        catch (Throwable e)
        {
            if (listener != null)
            {
                statsBuilder.setStatus(StorageStats.STATUS_ERROR);
            }
            databaseManager.handleError(e);
        }
        finally
        {
            if (listener != null)
            {
                // Counts after the trim are read through a fresh open.
                fillAfterStats(statsBuilder);
                listener.onStatsCollected(statsBuilder.build());
            }
        }
    }

    @Override
    public synchronized void flush()
    {
        try
        {
            deleteAll();
        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
        }
    }

    /**
     * Ids are placed unquoted into an IN list; for example, ids 3 and 7 give _id IN (3,7).
     */
    @Override
    public synchronized void deleteEvents(List<String> rowIds)
    {
        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db != null)
            {
                String sql = deleteByIdsQuery(rowIds);
                db.execSql(sql);
            }

            databaseManager.close();
        }
        catch (Throwable e)
        {
            Log.e(LOG_TAG, e.getLocalizedMessage());
            databaseManager.handleError(e);
        }
    }

    @Override
    public synchronized void markAsSent(List<String> eventTypes)
    {
        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db != null)
            {
                // An empty list deletes every row through flush, which opens the manager again
                // while this open is held; the use count just rises to two and falls back.
                if (eventTypes.isEmpty())
                {
                    flush();
                }
                else
                {
                    String sql = deleteByTypeQuery(eventTypes);
                    db.execSql(sql);
                }
            }

            databaseManager.close();
        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
        }
    }

    /**
     * Rows come back with full values, ordered by timestamp.
     */
    @Override
    public synchronized List<EventEntry> getEventsByIds(List<String> rowIds)
    {
        Cursor cursor = queryByIds(rowIds);
        return readEvents(cursor);
    }

    /**
     * With includeValues false, only timestamp, id and blob length are read, so entries have null
     * type and values but a correct binarySize.
     */
    @Override
    public synchronized List<EventEntry> getEvents(boolean includeValues)
    {
        Cursor cursor = includeValues ? queryAll() : querySummaries();
        return readEvents(cursor);
    }

    /**
     * Maps each row to an EventEntry and tolerates missing columns: an absent type gives null,
     * timestamp 0 and id -1. Returns an empty list for a null cursor and null after an error; a
     * non-null cursor is closed in every case.
     */
    private List<EventEntry> readEvents(Cursor cursor)
    {
        List<EventEntry> eventEntries = new ArrayList<>();
        try
        {
            if (cursor != null)
            {
                int timestampColumnIndex = cursor.getColumnIndex(COLUMN_TIMESTAMP);
                int eventValuesColumnIndex = cursor.getColumnIndex(COLUMN_EVENT_VALUES);
                int eventTypeColumnIndex = cursor.getColumnIndex(COLUMN_EVENT_TYPE);
                int idColumnIndex = cursor.getColumnIndex(COLUMN_ID);
                int byteSizeColumnIndex = cursor.getColumnIndex(COLUMN_BYTE_SIZE);
                while (cursor.moveToNext())
                {
                    String eventType =
                            eventTypeColumnIndex > -1 ? cursor.getString(eventTypeColumnIndex) : null;
                    long timestamp =
                            timestampColumnIndex > -1 ? cursor.getLong(timestampColumnIndex) : 0;
                    byte[] eventValues =
                            eventValuesColumnIndex > -1 ? cursor.getBlob(eventValuesColumnIndex)
                                    : null;
                    int rowId =
                            idColumnIndex > -1 ? cursor.getInt(idColumnIndex) : -1;
                    // Summary rows carry byte_size and no blob; full rows carry the blob, and its
                    // length is used instead.
                    long binarySize =
                            byteSizeColumnIndex > -1 && eventValues == null
                                    ? cursor.getInt(byteSizeColumnIndex) :
                                    eventValues.length;

                    // A value that does not deserialize to a Map leaves the entry's values null.
                    Object event = eventValues != null ? BlobSerializer.deserialize(eventValues) : null;

                    //noinspection unchecked
                    eventEntries.add(new EventEntry(timestamp,
                            event instanceof Map ? (Map) event : null, eventType, rowId,
                            binarySize));
                }
            }

        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return eventEntries;
    }

    @Override
    public synchronized void onCreate(DatabaseHelper db)
    {
        try
        {
            db.execSql(CREATE_TABLE_SQL);
        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
        }
    }

    /**
     * Any version change drops the table, so stored events do not survive a schema change in
     * either direction.
     */
    @Override
    public synchronized void onUpgrade(DatabaseHelper db, int oldVersion, int newVersion)
    {
        recreateTable(db);
    }

    @Override
    public synchronized void onDowngrade(DatabaseHelper db, int oldVersion, int newVersion)
    {
        recreateTable(db);
    }

    private void recreateTable(DatabaseHelper database)
    {
        try
        {
            database.execSql(DROP_TABLE_SQL);
            onCreate(database);
        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
        }
    }

    private void deleteAll()
    {
        DatabaseHelper db = databaseManager.open();
        if (db != null)
        {
            String sql = deleteAllQuery();
            db.execSql(sql);
        }

        databaseManager.close();
    }

    private boolean insertEvent(EventEntry eventEntry)
    {
        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db == null)
            {
                return false;
            }
            ContentValues values = toContentValues(eventEntry);
            long rowId = db.insert(TABLE_NAME, values);
            databaseManager.close();
            // SQLite returns -1 on insert failure and AUTOINCREMENT ids start at 1, so a positive
            // id means the row was stored.
            return rowId > 0;
        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
        }
        return false;
    }

    /**
     * Returns -1 when the count could not be read.
     */
    private long count()
    {
        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db == null)
            {
                return -1;
            }

            long entries = db.countEntries(TABLE_NAME);
            databaseManager.close();
            return entries;
        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
            return -1;
        }
    }

    /**
     * Length of the database file on disk, or -1 on failure.
     */
    long getSizeInBytes()
    {
        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db == null)
            {
                return -1;
            }

            long fileSize = db.getFileSize();
            databaseManager.close();
            return fileSize;
        }
        catch (Throwable e)
        {
            databaseManager.handleError(e);
            return -1;
        }
    }

    /**
     * Writes only timestamp, type and the serialized value map, and SQLite assigns _id; an
     * IOException from serialization reaches insertEvent's handler.
     */
    private ContentValues toContentValues(EventEntry eventEntry) throws IOException
    {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIMESTAMP, eventEntry.getTimestamp());
        values.put(COLUMN_EVENT_TYPE, eventEntry.getEventType());
        values.put(COLUMN_EVENT_VALUES, BlobSerializer.serialize(eventEntry.getEventValues()));
        return values;
    }

    /**
     * The cursor is returned after close, which only lowers the use count, so the connection stays
     * open for reading until the idle timer closes it.
     */
    private Cursor queryAll()
    {
        DatabaseHelper db = databaseManager.open();
        if (db == null)
        {
            return null;
        }
        Cursor cursor = db.queryAll(TABLE_NAME);
        databaseManager.close();
        return cursor;
    }

    private Cursor queryByIds(List<String> rowIds)
    {
        DatabaseHelper db = databaseManager.open();
        if (db == null)
        {
            return null;
        }
        Cursor cursor = db.rawQuery(selectByIdsQuery(rowIds));
        databaseManager.close();
        return cursor;
    }

    private Cursor querySummaries()
    {
        DatabaseHelper db = databaseManager.open();
        if (db == null)
        {
            return null;
        }
        Cursor cursor = db.rawQuery(summaryQuery());
        databaseManager.close();
        return cursor;
    }

    /**
     * Errors are ignored so that gathering stats never aborts the trim.
     */
    private void fillBeforeStats(StorageStats.Builder statsBuilder)
    {
        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db == null)
            {
                return;
            }

            statsBuilder.setDatabaseName(db.getDatabaseName())
                    .setStorageVersion(db.getVersion())
                    .setEntriesBefore(db.countEntries(TABLE_NAME))
                    .setSizeBefore(db.getFileSize());
            databaseManager.close();
        }
        catch (Throwable ignore) {}
    }

    public void setPriorityGroups(List<List<String>> priorityGroups)
    {
        this.priorityGroups = priorityGroups;
    }

    private void fillAfterStats(StorageStats.Builder statsBuilder)
    {
        try
        {
            DatabaseHelper db = databaseManager.open();
            if (db == null)
            {
                return;
            }
            statsBuilder
                    .setEntriesAfter(db.countEntries(TABLE_NAME))
                    .setSizeAfter(db.getFileSize());
            databaseManager.close();
        }
        catch (Throwable ignore) {}
    }

    @VisibleForTesting
    String selectByIdsQuery(List<String> rowIds)
    {
        return "SELECT * FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ID + " IN (" + joinValues(rowIds, ",") + ")" +
                " ORDER BY " + COLUMN_TIMESTAMP + ";";
    }

    String trimQuery(long entriesToDelete)
    {
        String rowIdsSelectSql = "SELECT ROWID FROM " + TABLE_NAME + " ORDER BY " +
                COLUMN_TIMESTAMP + " ASC LIMIT " + entriesToDelete;
        return "DELETE FROM " + TABLE_NAME +
                " WHERE ROWID IN (" + rowIdsSelectSql + ");";
    }

    String priorityTrimQuery(long entriesToDelete)
    {
        // Each priority group gets its index as rank; types outside all groups rank last and go first
        String orderByPriorityGroups = "SELECT ROWID FROM " + TABLE_NAME + " ORDER BY CASE";
        for (int i = 0; i < priorityGroups.size(); i++)
        {
            orderByPriorityGroups += " WHEN " + buildTypeCondition(priorityGroups.get(i), false) +
                    " THEN " + i;
        }
        // Example: groups [[a],[b]] with 5 rows to delete give CASE WHEN event_type='a' THEN 0
        // WHEN event_type='b' THEN 1 ELSE 2 END DESC LIMIT 5. That deletes other types first, then
        // b, then a; rows of equal rank are not ordered by timestamp.
        orderByPriorityGroups += " ELSE " + priorityGroups.size() + " END DESC LIMIT " + entriesToDelete;
        return "DELETE FROM " + TABLE_NAME +
                " WHERE ROWID IN (" + orderByPriorityGroups + ");";
    }

    /**
     * Passes the flags so that values are quoted and the condition is not negated.
     */
    String buildTypeCondition(List<String> values, boolean isValueNumeric)
    {
        return buildCondition(values, COLUMN_EVENT_TYPE, isValueNumeric, true);
    }

    /**
     * Joins one equality per value with OR; for example, a and b give event_type='a' OR
     * event_type='b', and an empty list gives an empty string.
     */
    String buildCondition(List<String> values, String columnName, boolean isColumnNumeric,
                          boolean isValueNumeric)
    {
        String condition = "";
        String columnValue;
        for (int i = 0; i < values.size(); i++)
        {
            if (i != 0)
            {
                condition += " OR ";
            }

            columnValue = values.get(i);
            condition += columnName + "=" + quoteIf(columnValue, isValueNumeric);
        }

        // The third flag negates the whole condition
        if (isColumnNumeric)
        {
            condition = "!(" + condition + ")";
        }
        return condition;
    }

    /**
     * When the flag is true, the value is wrapped in single quotes with inner quotes doubled, so
     * it's becomes 'it''s'; otherwise it is returned unchanged. String.valueOf turns null into the
     * text null.
     */
    String quoteIf(String value, boolean isNumeric)
    {
        return !isNumeric ? value : "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Values 3 and 7 with "," give 3,7; an empty list gives an empty string.
     */
    String joinValues(List<String> rowIds, String delimiter)
    {
        String values = "";
        for (int i = 0; i < rowIds.size(); i++)
        {
            values += rowIds.get(i);
            if (i < rowIds.size() - 1)
            {
                values += delimiter;
            }
        }
        return values;
    }

    /**
     * Like joinValues, but each value is quoted and escaped; a and b give 'a','b'.
     */
    String joinQuotedValues(List<String> rowIds, String delimiter)
    {
        String values = "";
        for (int i = 0; i < rowIds.size(); i++)
        {
            values += "'" + String.valueOf(rowIds.get(i)).replace("'", "''") + "'";
            if (i < rowIds.size() - 1)
            {
                values += delimiter;
            }
        }
        return values;
    }

    String deleteByTypeQuery(List<String> eventTypes)
    {
        return "DELETE FROM " + TABLE_NAME +
                " WHERE " + COLUMN_EVENT_TYPE + " IN (" + joinQuotedValues(eventTypes, ",") +
                ");";
    }

    @VisibleForTesting
    String deleteByIdsQuery(List<String> rowIds)
    {
        return "DELETE FROM " + TABLE_NAME +
                " WHERE " + COLUMN_ID + " IN (" + joinValues(rowIds, ",") + ");";
    }

    public void setListener(StatsListener listener)
    {
        this.listener = listener;
    }

    @VisibleForTesting
    String summaryQuery()
    {
        // Computes byte_size as the blob length without returning the blob itself.
        return "SELECT timestamp, _id, length(event_values) as byte_size from " + TABLE_NAME +
                " ORDER BY timestamp;";
    }

    @VisibleForTesting
    String deleteAllQuery()
    {
        return "DELETE FROM " + TABLE_NAME + ";";
    }

    /**
     * Receives one StorageStats per trimEvents call while a listener is set.
     */
    public interface StatsListener
    {
        void onStatsCollected(StorageStats storageStats);
    }

    /**
     * Unset fields keep Java defaults, null groups and zero limits; a database manager is
     * required, because the queue constructor registers itself on it.
     */
    public static class Builder
    {
        private DatabaseManager databaseManager;
        private List<List<String>> priorityGroups;
        private int maxEntries;
        private long maxBytes;
        private StatsListener listener;

        public Builder setMaxEntries(int maxEntries)
        {
            this.maxEntries = maxEntries;
            return this;
        }

        public Builder setMaxBytes(long maxBytes)
        {
            this.maxBytes = maxBytes;
            return this;
        }

        public Builder setPriorityGroups(List<List<String>> priorityGroups)
        {
            this.priorityGroups = priorityGroups;
            return this;
        }

        public Builder setDatabaseManager(DatabaseManager databaseManager)
        {
            this.databaseManager = databaseManager;
            return this;
        }

        public Builder setListener(StatsListener listener)
        {
            this.listener = listener;
            return this;
        }

        public SqliteEventQueue build()
        {
            return new SqliteEventQueue(this);
        }
    }
}
