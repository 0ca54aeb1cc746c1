/*
 * Copies the non-empty string values of the first map argument into the settings row (user_id
 * 9999) of tailtargetdata. Every update also stamps lastRequest with the current time. The method
 * returns "success" only when exactly one row changed, and "not-success" in every other case,
 * errors included.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

@Keep
class TAsyncUpdateData extends AsyncTask<Map, Void, String> {
    private int classNameHash = TAsyncUpdateData.class.getSimpleName().hashCode();

    protected static final String TAG = "TAIL-SDK";
    private final WeakReference<Context> context;
    public SQLiteDatabase db;

    public TAsyncUpdateData(SQLiteDatabase db, Context context) {
        this.db = db;
        // Unlike TAsyncUpdateActivity, this stores the given context rather than the application
        // context.
        this.context = new WeakReference<>(context);
    }

    private boolean hasDB() {
        return  db != null;
    }

    @Override
    protected String doInBackground(Map... arg0) {
        // This stays the result on every path except an update of exactly one row.
        String result = "not-success";
        try {
            Map<String, String> obj = arg0[0];

            if (hasDB() && db.isOpen()) {
                try {
                    db.beginTransaction();

                    ContentValues values = new ContentValues();
                    for (Map.Entry<String, String> entry : obj.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();

                        if (!key.equals("lastRequest")) {
                            // Null and empty values are skipped so that existing columns are not
                            // blanked; for example, {"optin":"1","ssid":""} updates only optin
                            // plus lastRequest.
                            if (value == null) {
                                continue;
                            }

                            if (!value.isEmpty()) {
                                values.put(key, value);
                            }
                        }
                    }
                    // Current epoch milliseconds, stored as a string.
                    values.put("lastRequest", "" + new Date().getTime());

                    int affectedRows = db.update("tailtargetdata", values, "user_id = 9999", null);
                    // If no settings row exists, zero rows change and the result stays
                    // "not-success", yet the transaction is still committed below.
                    if (affectedRows == 1) {
                        Log.i(TAG, "TAsyncUpdateData DB UPDATED");
                        result = "success";
                    } else {
                        Log.i(TAG, "TAsyncUpdateData DB NOT UPDATED");
                    }

                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.e(TAG, "Error while trying to add values to database" + e.getMessage());
                    TailDMPLogger.setMessage(e, classNameHash, context.get());

                } finally {
                    if (hasDB()) {
                        if (db.isOpen()) {
                            // A failure while ending the transaction is logged here, so it does
                            // not reach the outer catch.
                            try {
                                db.endTransaction();
                            } catch (Exception e) {
                                TailDMPLogger.setMessage(e, classNameHash, context.get());
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "Unable to update data, the database is unavailable");
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
