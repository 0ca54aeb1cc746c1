/*
 * Appends one error ID to the semicolon-separated errorList column of the tailtargetdata row whose
 * user_id is 9999, running off the main thread as an AsyncTask. doInBackground first reads the
 * current list through a cursor on the shared TailDMPDb database and builds the new value in
 * ContentValues. It closes the cursor, then writes the value back inside a transaction. The
 * returned string is "success" only when exactly one row was updated, and "not-success" otherwise,
 * including when a step throws.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.util.Map;

/**
 * Saves errors from the SDK.
 * It reads the error list stored in SQLite and appends the given error ID to the errorList column.
 */

@Keep class TAsyncSaveErrorList extends AsyncTask<Map, Void, String> {
    protected static final String TAG = "TAIL-SDK";
    private Context context;
    private String errorID;
    public SQLiteDatabase db;
    /**
     * Hash of the simple class name, passed with every exception to TailDMPLogger.setMessage.
     */
    private int classNameHash = TAsyncSaveErrorList.class.getSimpleName().hashCode();

    public TAsyncSaveErrorList(Context context, String str) {
        this.context = context;
        errorID = str;
    }

    @Override
    protected String doInBackground(Map... map) {
        String result = "not-success";

        try{
            Map errorData = map[0];
            String errorListString;

            TailDMPDb tailDMPDb = TailDMPDb.getInstance(context);


            Cursor mcursor = null;
            // Starts empty, so when no row is found the new value is just the ID followed by a
            // semicolon.
            errorListString = "";


            ContentValues cv = new ContentValues();
            try{
                db  = tailDMPDb.getdatabase();
                mcursor = db.rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);

                if(mcursor.moveToFirst()){
                    errorListString = mcursor.getString(mcursor.getColumnIndex("errorList"));
                }

                // Each ID is terminated by ';', so an existing list "A;" with errorID "B" becomes
                // "A;B;".
                errorListString = errorListString + errorID + ";";

                cv.put("errorList",errorListString);

            } catch(Exception e){
                /* Send Internal Log about this exception */
                TailDMPLogger.setMessage(e, classNameHash, context);
                Log.e(TAG, "Error while trying to get Errolist from database " + e.getMessage());
            } finally {
                if (mcursor != null && !mcursor.isClosed()) {
                    mcursor.close();
                    mcursor = null;
                }
            }

            if (db.isOpen()) {
                try {
                    db.beginTransaction();
                    // Only the row with user_id 9999 is touched; if that row does not exist, ret
                    // is 0 and the result stays "not-success".
                    int ret = db.update("tailtargetdata", cv, "user_id = 9999", null);
                    if (ret == 1) {
                        Log.i(TAG, "ERRO LIST UPDATED");
                        result = "success";
                    } else {
                        Log.i(TAG, "ERRO LIST UPDATED");
                    }
                    // Marking the transaction successful before returning lets the endTransaction
                    // in the finally block commit the update instead of rolling it back.
                    db.setTransactionSuccessful();
                    return result;
                } catch (Exception e) {
                    Log.e(TAG, "Error while trying to add Errolist to database" + e.getMessage());

                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }

            }


        } catch (Exception e){
            /* Send Internal Log about this exception */
            TailDMPLogger.setMessage(e, classNameHash, context);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String value) {
        super.onPostExecute(value);
    }
}
