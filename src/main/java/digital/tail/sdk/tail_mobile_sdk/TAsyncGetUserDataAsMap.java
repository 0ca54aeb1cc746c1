/*
 * Reads the tailtargetdata row with user_id 9999 inside a transaction. It copies every column
 * named in TailDMPDb.dbfields, plus wifiToScan and timeToLive, into a map keyed by column name.
 * The result is an empty map when no row exists, and a partial map when a read fails.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

@Keep
class TAsyncGetUserDataAsMap extends AsyncTask<Object, Void, Map> {

    private int classNameHash = "TAsyncGetUserDataAsMap".hashCode();

    private Context context;
    private SQLiteDatabase db = null;

    public TAsyncGetUserDataAsMap(Context context) {
        this.context = context;
    }

    @Override
    protected Map doInBackground(Object... arg0) {

        Map mapData = new HashMap();

        TailDMPDb dbsql = TailDMPDb.getInstance(context);

        Cursor cursor = null;
        try {
            db = dbsql.getReadableDatabase();
            // The finally block marks this transaction successful and ends it whenever db is open,
            // including after an exception.
            db.beginTransaction();

            cursor = db.rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);

            // Only the first row is used even if several match.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int i = 0;
                for (i = 0; i < TailDMPDb.dbfields.size(); i++) {
                    // A name in dbfields that the table lacks makes this read fail, leaving the
                    // map with the entries put before it.
                    mapData.put(TailDMPDb.dbfields.get(i), cursor.getString(cursor.getColumnIndex(TailDMPDb.dbfields.get(i))));
                }

                mapData.put("wifiToScan", cursor.getString(cursor.getColumnIndex("wifiToScan")));
                mapData.put("timeToLive", cursor.getString(cursor.getColumnIndex("timeToLive")));



                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch ( Exception e ) {
            TailDMPLogger.setMessage(e, classNameHash, this.context);
            Log.e("TAIL-SDK", "Unable to get User data as Map");
        } finally {
            try {
                // Guarding on db being set and open avoids ending a transaction that
                // beginTransaction never started.
                if ( db != null && db.isOpen() ) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch ( Exception e ) {
                TailDMPLogger.setMessage(e, classNameHash, this.context);
            }
        }

        return mapData;
    }
}
