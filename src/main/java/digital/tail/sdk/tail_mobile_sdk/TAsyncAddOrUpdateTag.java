/*
 * Stores a tag string for the device in the tailtargetdata table on a background thread, inside
 * one transaction. When a row with user_id 9999 exists, only its tags column is overwritten. A
 * copy of that row, with the new tags and a fresh lastRequest, is then appended as a history row
 * with user_id 91553. Once more than 50 history rows exist, the row with the smallest lastRequest
 * is deleted first. When no 9999 row exists, one is inserted holding the tags and empty strings
 * elsewhere. A failure is logged and the transaction is left unmarked, so it rolls back.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;

@Keep
class TAsyncAddOrUpdateTag extends AsyncTask<String, Void, String>{

    /**
     * Held weakly so the task does not keep the context reachable.
     */
    private final WeakReference<Context> context;
    public SQLiteDatabase db;
    private int classNameHash = TAsyncAddOrUpdateTag.class.getSimpleName().hashCode();

    /**
     * getApplicationContext is called on the argument, so a null context throws during
     * construction.
     */
    public TAsyncAddOrUpdateTag(SQLiteDatabase sqLiteDatabase, Context context){
        db = sqLiteDatabase;
        this.context = new WeakReference<Context>(context.getApplicationContext());
    }

    private boolean hasDB(){
        return db != null;
    }

    @Override
    protected String doInBackground(String... params) {
       // Only the first string is used. This read happens before the try, so an empty argument
       // list throws out of the task.
       String tags = params[0];
        try{
            // The work is marked successful only once it is all done; the finally block ends the
            // transaction, so an exception rolls it back.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            ContentValues tagValues = new ContentValues();
            String lastRequest;
            String mQuery = "SELECT * FROM "+ "tailtargetdata"+ " WHERE "+ "user_id"+" = "+ 9999+";";
            Cursor checkTableCursor = db.rawQuery(mQuery, null);
            // Taken before the cursor moves; it decides between the update-and-history branch and
            // the first-insert branch.
            int count = checkTableCursor.getCount();
            lastRequest = new Date().getTime() + "";
            // Each row overwrites the same ContentValues, so if several 9999 rows exist, the
            // history copy holds the last row's values. Columns such as os, apps and carrierName
            // are not copied.
            if (checkTableCursor.moveToFirst()) {
                do {
                    values.put("user_id", "91553");
                    values.put("userHash", checkTableCursor.getString(checkTableCursor.getColumnIndex("userHash")));
                    values.put("userHashCPF", checkTableCursor.getString(checkTableCursor.getColumnIndex("userHashCPF")));
                    values.put("userHashTel", checkTableCursor.getString(checkTableCursor.getColumnIndex("userHashTel")));
                    values.put("userHashEmail", checkTableCursor.getString(checkTableCursor.getColumnIndex("userHashEmail")));
                    values.put("advertisingId", checkTableCursor.getString(checkTableCursor.getColumnIndex("advertisingId")));
                    // The history copy gets the new tags, not the stored ones.
                    values.put("tags", tags);
                    values.put("latitude", checkTableCursor.getString(checkTableCursor.getColumnIndex("latitude")));
                    values.put("longitude", checkTableCursor.getString(checkTableCursor.getColumnIndex("longitude")));
                    values.put("lastLatitude", checkTableCursor.getString(checkTableCursor.getColumnIndex("lastLatitude")));
                    values.put("lastLongitude", checkTableCursor.getString(checkTableCursor.getColumnIndex("lastLongitude")));
                    values.put("timezone", checkTableCursor.getString(checkTableCursor.getColumnIndex("timezone")));
                    values.put("lastRequest", lastRequest);
                    values.put("accountID", checkTableCursor.getString(checkTableCursor.getColumnIndex("accountID")));
                    values.put("currentApp", checkTableCursor.getString(checkTableCursor.getColumnIndex("currentApp")));
                    values.put("activity", checkTableCursor.getString(checkTableCursor.getColumnIndex("activity")));
                } while (checkTableCursor.moveToNext());
            }
            if (count > 0) {
                tagValues.put("tags", tags);
                // tagValues holds only tags at this point, so no other column of the 9999 row
                // changes.
                int updatedId = db.update("tailtargetdata", tagValues, "user_id" +" = "+ 9999,null);
                if (updatedId == 1){
                    Log.i("TAIL-SDK", "TAsyncAddOrUpdateTag DB UPDATED");
                } else {
                    Log.i("TAIL-SDK", "TAsyncAddOrUpdateTag DB NOT UPDATED ");
                }
                // Counts the existing history rows before the new copy is added.
                String countQuery = "SELECT COUNT(*) FROM " + "tailtargetdata"  + " WHERE "+ "user_id" + " = " + 91553;
                Cursor cursor = db.rawQuery(countQuery, null);
                // COUNT(*) always yields exactly one row, so moveToFirst lands on the count.
                cursor.moveToFirst();
                int size = cursor.getInt(0);
                cursor.close();

                // The count is taken before the insert, so the table settles at 51 history rows.
                // With 50 rows, the insert makes 51; the next call sees 51, deletes one and
                // inserts, staying at 51.
                if (size <= 50) {
                    db.insertOrThrow("tailtargetdata", null, values);
                } else {
                    // Keep the history bounded: drop the oldest entry before adding the new one
                    String oldestEntryQuery = "SELECT * FROM tailtargetdata WHERE user_id = 91553 ORDER BY lastRequest ASC LIMIT 1";
                    Cursor oldestCursor = db.rawQuery(oldestEntryQuery, null);
                    String oldestLastRequest = "";
                    // Because size is above 50 here, the LIMIT 1 query returns one row, and the
                    // loop leaves that row's lastRequest.
                    while (oldestCursor.moveToNext()) {
                        oldestLastRequest = oldestCursor.getString(oldestCursor.getColumnIndex("lastRequest"));
                    }
                    oldestCursor.close();
                    // lastRequest is compared by value, so every history row sharing that
                    // timestamp is deleted, not just one.
                    String deleteOldestEntry = "DELETE FROM tailtargetdata WHERE user_id = 91553 AND lastRequest = " + oldestLastRequest;
                    db.execSQL(deleteOldestEntry);
                    db.insertOrThrow("tailtargetdata", null, values);
                }
            } else {
                // First write for this user: the tags go into a fresh 9999 row, and no history
                // copy is made.
                tagValues.put("user_id", "9999");
                // The running platform's API level as a string, for example 28 becomes "28".
                tagValues.put("apiVersion", ""+ Build.VERSION.SDK_INT);
                tagValues.put("userHashTel", "");
                tagValues.put("userHash", "");
                tagValues.put("userHashEmail", "");
                tagValues.put("userHashCPF", "");
                tagValues.put("advertisingId", "");
                tagValues.put("tags", tags);
                tagValues.put("latitude", "");
                tagValues.put("longitude", "");
                tagValues.put("lastLongitude", "");
                tagValues.put("lastLatitude", "");
                tagValues.put("language", "");
                tagValues.put("timezone", "");
                tagValues.put("os", "");
                tagValues.put("apps", "");
                tagValues.put("brand", "");
                tagValues.put("product", "");
                tagValues.put("device", "");
                tagValues.put("hardware", "");
                tagValues.put("manufacturer", "");
                tagValues.put("carrierName", "");
                tagValues.put("model", "");
                tagValues.put("accountID", "");
                tagValues.put("activity", "");
                tagValues.put("lastRequest", lastRequest);
                db.insertOrThrow("tailtargetdata", null, tagValues);
            }
            if (checkTableCursor != null && !checkTableCursor.isClosed()) {
                checkTableCursor.close();
            }
            // Reached only after every write succeeded; endTransaction in the finally block then
            // commits.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // This task only logs the error; it does not report it through TailDMPLogger.
            Log.e("TAIL-SDK", "Error while trying to add values to database"+ e.getMessage());
        } finally {
            // Skips ending the transaction when the handle is null or already closed.
            if(hasDB() && db.isOpen()){
                db.endTransaction();
            }
        }
        return null;
    }
}
