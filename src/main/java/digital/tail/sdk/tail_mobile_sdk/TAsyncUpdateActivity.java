/*
 * Writes the "activity" value from the first map argument into the settings row (user_id 9999) of
 * tailtargetdata, inside a transaction on a database handle supplied by the caller, and always
 * returns null.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;

@Keep
class TAsyncUpdateActivity extends AsyncTask<Map, Void, String> {
    private int classNameHash = TAsyncUpdateActivity.class.getSimpleName().hashCode();

    protected static final String TAG = "TAIL-SDK";
    private final WeakReference<Context> context;
    /**
     * Supplied by the caller; this task neither opens nor closes it.
     */
    public SQLiteDatabase db = null;

    public TAsyncUpdateActivity(SQLiteDatabase db, Context context) {
        this.db = db;
        this.context = new WeakReference<>(context.getApplicationContext());
    }

    private boolean hasDB() {
        return  db != null;
    }

    @Override
    protected String doInBackground(Map... arg0) {
        try {
            // Only the first map and its "activity" key are used; all other keys are ignored.
            Map<String, String> obj = arg0[0];
            if (db.isOpen()) {
                try {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    // If the map has no "activity" entry, the value put here is null, and the
                    // update sets the column to NULL.
                    values.put("activity", obj.get("activity"));

                    db.update("tailtargetdata", values, "user_id = 9999", null);
                    // The transaction is marked successful whatever the number of updated rows;
                    // endTransaction then commits, or rolls back if an exception skipped this
                    // line.
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    TailDMPLogger.setMessage(e, classNameHash, context.get());
                    Log.e(TAG, "Error while trying to add values to database" + e.getMessage());

                } finally {
                    // endTransaction is skipped if the database has been closed in the meantime.
                    if (hasDB() && db.isOpen()) {
                        db.endTransaction();
                    }
                }
            } else {
                Log.e(TAG, "Error while trying to add activity values to database, the connection is closed");
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
