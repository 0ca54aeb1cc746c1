/*
 * Writes one device-mapping record into the tailtargetdata table on a background thread.
 * doInBackground opens a transaction and checks whether a row with user_id 9999 exists. If it
 * does, that row's identity, location, tag, app and account fields are updated; if not, a new row
 * is inserted with the same fields plus empty strings for the device-detail columns. Every write
 * also stamps lastRequest with the current time. Errors are logged and passed to TailDMPLogger
 * with a hash of the class name, and the task returns null.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Used to add data to the app user
 */

@Keep
class TAsyncAddData extends AsyncTask<TailDMPDeviceMapping, Void, String> {

    /**
     * Supplied by the caller; if it is null, beginTransaction throws inside the try, and hasDB
     * then keeps the finally block from touching it.
     */
    public SQLiteDatabase db;
    protected final static String TAG = "TAIL-SDK";
    /**
     * Hash of the simple class name, passed with every caught error to TailDMPLogger.
     */
    private int classNameHash = TAsyncAddData.class.getSimpleName().hashCode();
    /**
     * Held weakly, so the task does not keep the context reachable; get() can return null, and
     * that null is what TailDMPLogger then receives.
     */
    private final WeakReference<Context> context;

    public TAsyncAddData(SQLiteDatabase sqLiteDatabase, Context context){
        // getApplicationContext is called on the argument, so a null context throws here, before
        // the task exists.
        this.context = new WeakReference<Context>(context.getApplicationContext());
        db = sqLiteDatabase;
    }

    private boolean hasDB(){
        return db != null;
    }
    @Override
    protected String doInBackground(TailDMPDeviceMapping... params) {
        // Only the first mapping is used. This runs before the try, so executing with no arguments
        // throws out of the task instead of being logged.
        TailDMPDeviceMapping data = params[0];
        try {
            // The transaction is marked successful only once all the writes are done, so an
            // exception rolls back the writes made before it.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // Milliseconds since the epoch written as a decimal string, shared by both the update
            // and the insert branch.
            String lastRequest = new Date().getTime() + "";
            values.put("lastRequest", lastRequest);
            // Used only to test whether the row exists; its columns are never read.
            String mQuery = "SELECT * FROM " + "tailtargetdata" + " WHERE " + "user_id" + " = " + 9999 + ";";
            Cursor checkTableCursor = db.rawQuery(mQuery, null);
            // The update writes only the columns listed below, so user_id, apiVersion and the
            // device-detail columns keep their stored values.
            if (checkTableCursor.getCount() > 0) {
                // Table has at least one entry. It's worth querying.
                values.put("userHashTel", data.getUserHashTel());
                values.put("userHash", data.getUserHash());
                values.put("userHashCPF", data.getUserHashCPF());
                values.put("userHashEmail", data.getUserHashEmail());
                values.put("advertisingId", data.getAdvertisingId());
                values.put("tags", data.getTagsJSONFormated());
                values.put("latitude", data.getLatitude());
                values.put("longitude", data.getLongitude());
                values.put("lastLatitude", data.getLastLatitude());
                values.put("lastLongitude", data.getLastLongitude());
                values.put("os", data.getOs());
                values.put("apps", data.getAppsJSONFormated());
                values.put("carrierName", data.getCarrierName());
                values.put("accountID", data.getAccountID());
                values.put("activity", data.getActivity());
                // update returns the number of rows changed, so the message says UPDATED only when
                // exactly one row carried user_id 9999.
                int updatedId = db.update("tailtargetdata", values, "user_id" + " = " + 9999, null);
                if (updatedId == 1) {
                    Log.i(TAG, "TAsyncAddData DB UPDATED");
                } else {
                    Log.i(TAG, "TAsyncAddData DB NOT UPDATED");
                }
            } else {
                // Table is empty
                values.put("user_id", "9999");
                values.put("apiVersion", "");
                values.put("userHash", data.getUserHash());
                values.put("userHashCPF", data.getUserHashCPF());
                values.put("userHashEmail", data.getUserHashEmail());
                values.put("userHashTel", data.getUserHashTel());
                values.put("advertisingId", data.getAdvertisingId());
                values.put("tags", data.getTagsJSONFormated());
                values.put("latitude", data.getLatitude());
                values.put("longitude", data.getLongitude());
                values.put("language", "");
                values.put("lastLatitude", data.getLastLatitude());
                values.put("lastLongitude", data.getLastLongitude());
                values.put("timezone", "");
                values.put("os", data.getOs());
                values.put("apps", data.getAppsJSONFormated());
                values.put("brand", "");
                values.put("product", "");
                values.put("device", "");
                values.put("hardware", "");
                values.put("manufacturer", "");
                values.put("carrierName", data.getCarrierName());
                values.put("model", "");
                values.put("accountID", data.getAccountID());
                values.put("activity", data.getActivity());
                // insertOrThrow raises on failure, which skips setTransactionSuccessful, so the
                // insert is rolled back.
                db.insertOrThrow("tailtargetdata", null, values);
            }
            if (checkTableCursor != null && !checkTableCursor.isClosed()) {
                checkTableCursor.close();
            }
            // Marks the transaction for commit; the finally block's endTransaction is what
            // actually commits it.
            db.setTransactionSuccessful();
        } catch (Exception eq) {
            Log.e(TAG, "Error while trying to add values to database" + eq.getMessage());
            TailDMPLogger.setMessage(eq, classNameHash, context.get());
        } finally {
            // Ends the transaction only while the database is still open, so a closed handle skips
            // the end instead of throwing here.
            if(hasDB() && db.isOpen()){
                db.endTransaction();
            }
        }
        // Always null, so onPostExecute receives null.
        return null;
    }
    @Override
    protected void onPostExecute(String object) {
        // Runs on the main thread and adds nothing beyond the base behaviour.
        super.onPostExecute(object);
    }
}
