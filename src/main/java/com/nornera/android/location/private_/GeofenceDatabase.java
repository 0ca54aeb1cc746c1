/*
 * Persists GeofenceData rows in a single SQLite table, tagging each row with the name of the
 * listener that saved it so geofences can later be found by id or by listener. A DatabaseManager,
 * which calls back into onCreate, onUpgrade and onDowngrade here, is opened through getDatabase at
 * the start of every operation and closed at its end. Any Throwable is passed to
 * helper.handleError instead of being thrown, so read methods return an empty collection or null
 * after a failure. Queries build IN clauses from values quoted by escape.
 */
package com.nornera.android.location.private_;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.nornera.android.core.network.DatabaseCallbacks;
import com.nornera.android.core.network.DatabaseHelper;
import com.nornera.android.core.network.DatabaseManager;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.ObjectFactory;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.geofencing.GeofenceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class GeofenceDatabase implements DatabaseCallbacks
{
  private static final String TABLE_NAME = "inloco_geofences";
  /**
   * Shared by every operation: it is opened through getDatabase, closed afterwards, and receives
   * every caught error.
   */
  @VisibleForTesting
  DatabaseManager helper;

  @VisibleForTesting
  GeofenceDatabase(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this(context, "nornera_byyuif", 1, exceptionHandler);
  }

  @VisibleForTesting
  GeofenceDatabase(Context context, String databaseName, int databaseVersion,
                   Thread.UncaughtExceptionHandler exceptionHandler)
  {
    // setCallbacks(this) routes the helper's create, upgrade and downgrade hooks to this class. It
    // runs after helper is assigned because those hooks report errors through helper.handleError.
    this.helper = new DatabaseManager(context, databaseName, null, databaseVersion,
            exceptionHandler);
    this.helper.setCallbacks(this);
  }

  @Override
  public void onCreate(DatabaseHelper db)
  {
    try {
      // geofence_id has no unique constraint, so saving the same id twice keeps both rows. Removal
      // then deletes all of them, and getListenerName reports the first one found.
      db.execSql("CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, geofence_id TEXT, latitude REAL, longitude REAL, radius REAL, expiration_date INTEGER, transition_types INTEGER, initial_trigger INTEGER, monitored_transition INTEGER, loitering_delay INTEGER, resp_delay INTEGER,listener_name TEXT);");
    } catch (Throwable error) {
      helper.handleError(error);
    }
  }

  @Override
  public void onUpgrade(DatabaseHelper db, int oldVersion, int newVersion)
  {
    try
    {
      // A schema change drops the table and recreates it, so every saved geofence is lost rather
      // than migrated.
      db.execSql("DROP TABLE IF EXISTS " + TABLE_NAME);

      onCreate(db);
    }
    catch (Throwable error)
    {
      helper.handleError(error);
    }
  }

  @Override
  public void onDowngrade(DatabaseHelper db, int oldVersion, int newVersion)
  {
    try
    {
      db.execSql("DROP TABLE IF EXISTS " + TABLE_NAME);

      onCreate(db);
    }
    catch (Throwable error)
    {
      helper.handleError(error);
    }
  }

  /**
   * All inserts share one transaction, which is committed only when setTransactionSuccessful runs
   * before endTransaction. An empty collection commits without inserting anything.
   */
  public void saveGeofences(Collection<GeofenceData> geofences, String listenerName)
  {
    try
    {
      DatabaseHelper database = getDatabase();
      database.beginTransaction();
      for (GeofenceData geofence : geofences)
      {
        ContentValues cv = toContentValues(geofence);
        // toContentValues leaves listener_name out, so it is added here for each row;
        // getGeofencesByListener and getListenerName read it back.
        cv.put("listener_name", listenerName);
        database.insert(TABLE_NAME, cv);
      }
      database.setTransactionSuccessful();
      database.endTransaction();
      helper.close();
    } catch(Throwable error) {
      helper.handleError(error);
    }
  }

  /**
   * Deletes, inside one transaction, every row whose geofence_id matches the id of any given
   * geofence.
   */
  protected void removeGeofences(Collection<GeofenceData> geofences)
  {
    try
    {
      DatabaseHelper database = getDatabase();
      database.beginTransaction();

      // The join separator and the quotes around %s make each escaped id its own literal; ids a
      // and O'b give WHERE geofence_id IN ('a', 'O''b').
      database.execSql(String.format("DELETE FROM %s WHERE %s IN ('%s');",
              TABLE_NAME,
              "geofence_id", TextUtils.join("', '", escape(GeofenceUtils.getIds(geofences)))));

      database.setTransactionSuccessful();
      database.endTransaction();
      helper.close();
    } catch (Throwable error) {
      helper.handleError(error);
    }
  }

  /**
   * Never returns null. A failed query leaves computedGeofences unset and an empty list is
   * returned, while the finally block closes the cursor and the helper in both cases.
   */
  @NonNull
  Collection<GeofenceData> getAllGeofences()
  {
    Collection<GeofenceData> computedGeofences = null;
    Cursor cursor = null;
    try
    {
      cursor = getDatabase().queryAll(TABLE_NAME);
      computedGeofences = readGeofences(cursor);
    }
    catch (Throwable error)
    {
      helper.handleError(error);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
    return computedGeofences == null ? new ArrayList<GeofenceData>() : computedGeofences;
  }

  /**
   * Runs one getListenerName lookup per id, each opening and closing the database, and drops ids
   * that have no row or a null listener. For ids a, b and c, where a and b belong to L1 and c is
   * unknown, the result is {L1: [a, b]}.
   */
  @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
  protected Map<String, Collection<String>> groupByListenerName(Collection<String> geofences)
  {
    Map<String, Collection<String>> groups = new HashMap<>();
    for (String id : geofences)
    {
      String listenerName = getListenerName(id);
      if (listenerName != null)
      {
        if(!groups.containsKey(listenerName))
        {
          groups.put(listenerName, new ArrayList<String>());
        }
        groups.get(listenerName).add(id);
      }
    }
    return groups;
  }

  /**
   * Returns listener_name from the first matching row, or null when no row matches, the column is
   * NULL, or the query fails.
   */
  public String getListenerName(String geofenceId)
  {
    String listener = null;
    Cursor cursor = null;
    try
    {
      cursor = getDatabase().rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
              TABLE_NAME,
              "geofence_id",
              TextUtils.join("', '", escape(Collections.singletonList(geofenceId)))
      ));
      if (cursor.moveToFirst())
      {
        listener = cursor.getString(cursor.getColumnIndex("listener_name"));
      }
    }
    catch (Throwable error)
    {
      helper.handleError(error);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
    return listener;
  }

  public Collection<GeofenceData> getGeofencesByListener(String listener)
  {
    return queryGeofences("listener_name", Collections.singletonList(listener));
  }

  public Collection<GeofenceData> getGeofencesByIds(Collection<String> geofenceIds)
  {
    return queryGeofences("geofence_id", geofenceIds);
  }

  /**
   * where is placed into the SQL as is, so it must be one of the fixed column names; only the
   * values go through escape. A cursor with no rows skips readGeofences, and the method returns an
   * empty list, never null.
   */
  private Collection<GeofenceData> queryGeofences(String where, Collection<?> items)
  {
    Cursor cursor = null;
    Collection<GeofenceData> queriedGeofences = null;
    try
    {
      cursor = getDatabase().rawQuery(String.format("SELECT * FROM %s WHERE %s IN ('%s');",
              TABLE_NAME,
              where,
              TextUtils.join("', '", escape(items))
      ));
      if (cursor.moveToFirst())
      {
        queriedGeofences = readGeofences(cursor);
      }
    }
    catch (Throwable error)
    {
      helper.handleError(error);
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
      helper.close();
    }
    return queriedGeofences == null ? new ArrayList<GeofenceData>() : queriedGeofences;
  }

  // Doubles single quotes so the values can be embedded in SQL string literals
  private static Collection<String> escape(Collection<?> items)
  {
    Collection<String> escaped = new ArrayList<>();
    for (Object item : items)
    {
      // String.valueOf turns a null item into the text null, so a null listener or id is searched
      // for as that word, not as SQL NULL.
      escaped.add(String.valueOf(item).replace("'", "''"));
    }
    return escaped;
  }

  /**
   * Opens the helper on every call, so each caller must close it again, as the other methods do
   * after endTransaction or in finally.
   */
  @VisibleForTesting
  protected DatabaseHelper getDatabase()
  {
    DatabaseHelper help = helper.open();
    assert help != null;
    com.nornera.android.core.util.Validator.notNull(help.getDatabase(), "InLocoGeofence Database");
    return help;
  }

  /**
   * Column indexes are looked up once before the loop. moveToFirst rewinds the cursor, so rows are
   * read from the start even if the caller already moved it, and an empty cursor gives an empty
   * list. _id and listener_name are not copied into GeofenceData.
   */
  private static Collection<GeofenceData> readGeofences(Cursor cursor)
  {
    Collection<GeofenceData> geofences = new ArrayList<>();
    if (cursor.moveToFirst())
    {
      int idColumn = cursor.getColumnIndex("geofence_id");
      int latColumn = cursor.getColumnIndex("latitude");
      int lngColumn = cursor.getColumnIndex("longitude");
      int radColumn = cursor.getColumnIndex("radius");
      int expColumn = cursor.getColumnIndex("expiration_date");
      int triggerColumn = cursor.getColumnIndex("transition_types");
      int intialColumn = cursor.getColumnIndex("initial_trigger");
      int monitoredColumn = cursor.getColumnIndex("monitored_transition");
      int loiteringDelayColumn = cursor.getColumnIndex("loitering_delay");
      int respDelayColumn = cursor.getColumnIndex("resp_delay");
      do
      {
        GeofenceData.Builder builder = GeofenceData.builder();
        builder.setRequestId(cursor.getString(idColumn));
        // Cursor getters return 0 for SQL NULL, so NULL columns are checked first and read back
        // as null, keeping equality with the saved object and GeofenceManager's null checks.
        builder.setLatitude(cursor.isNull(latColumn) ? null : cursor.getDouble(latColumn));
        builder.setLongitude(cursor.isNull(lngColumn) ? null : cursor.getDouble(lngColumn));
        builder.setRadius(cursor.isNull(radColumn) ? null : cursor.getDouble(radColumn));
        builder.setExpirationDate(cursor.isNull(expColumn) ? null : cursor.getLong(expColumn));
        builder.setTransitionTypes(cursor.isNull(triggerColumn) ? null : cursor.getInt(triggerColumn));
        builder.setInitialTrigger(cursor.isNull(intialColumn) ? null : cursor.getInt(intialColumn));
        builder.setMonitoredTransition(cursor.isNull(monitoredColumn) ? null : cursor.getInt(monitoredColumn));
        builder.setLoiteringDelay(cursor.isNull(loiteringDelayColumn) ? null : cursor.getInt(loiteringDelayColumn));
        builder.setResponsivenessDelay(cursor.isNull(respDelayColumn) ? null : cursor.getInt(respDelayColumn));
        geofences.add(builder.build());
      }
      while (cursor.moveToNext());
    }
    return geofences;
  }

  /**
   * Any boxed getter may return null, which ContentValues stores as NULL, so unset fields stay
   * unset after a save.
   */
  @VisibleForTesting
  static ContentValues toContentValues(GeofenceData data)
  {
    ContentValues contentValues = new ContentValues();
    contentValues.put("geofence_id", data.getRequestId());
    contentValues.put("latitude", data.getLatitude());
    contentValues.put("longitude", data.getLongitude());
    contentValues.put("radius", data.getRadius());
    contentValues.put("expiration_date", data.getExpirationDate());
    contentValues.put("transition_types", data.getTransitionTypes());
    contentValues.put("initial_trigger", data.getInitialTrigger());
    contentValues.put("monitored_transition", data.getMonitoredTransition());
    contentValues.put("loitering_delay", data.getLoiteringDelay());
    contentValues.put("resp_delay", data.getResponsivenessDelay());
    return contentValues;
  }

  public static GeofenceDatabase getInstance(Context context, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    // A factory registered with ObjectFactory for this class takes precedence and supplies the
    // instance; without one, a default instance is created.
    Factories.HandlerFactory factory = (Factories.HandlerFactory) ObjectFactory.lookup(GeofenceDatabase.class);
    if (factory == null)
    {
      return new GeofenceDatabase(context, exceptionHandler);
    }
    return (GeofenceDatabase) factory.create(context, exceptionHandler);
  }
}
