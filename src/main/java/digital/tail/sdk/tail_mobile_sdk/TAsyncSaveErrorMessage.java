/*
 * Saves one error record into the tailtargeterror table after adding device and app details, read
 * from the tailtargetdata row whose user_id is 9999, to the caller's ContentValues. The read uses
 * a cursor on the shared TailDMPDb database and closes it before writing. The write runs in a
 * transaction: it first tries to update a row matching error_id, cause and errorHashId, and
 * inserts the values as a new row when the update did not hit exactly one row. Failures are logged
 * rather than rethrown.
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

@Keep class TAsyncSaveErrorMessage extends AsyncTask<ContentValues, Void, String> {

    private SQLiteDatabase db;
    /**
     * Static, so all instances share the context of the most recently constructed task; held
     * weakly, so it does not keep that context from being collected.
     */
    public static WeakReference<Context> context ;
    private int classNameHash = "TAsynSaveErrorMessage".hashCode();

    public TAsyncSaveErrorMessage(Context c){
        context = new WeakReference<>(c.getApplicationContext());
    }

    @Override
    protected String doInBackground(ContentValues... cvs) {
        String result = "not-success";
        try{
            // The caller's ContentValues is changed in place and serves as both the update values
            // and the inserted row, so it must carry error_id, cause and errorHashId for the
            // match.
            ContentValues cv = cvs[0];

            TailDMPDb tailDMPDb = TailDMPDb.getInstance(context.get());
            Cursor mcursor = null;
            try{
                db  = tailDMPDb.getdatabase();
                mcursor = db.rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);

                if (mcursor.moveToFirst()) {

                    cv.put("os", mcursor.getString(mcursor.getColumnIndex("os")));
                    // Device fields are joined with " - ", e.g. brand, model, product and
                    // manufacturer values A, B, C and D give "A - B - C - D".
                    String brandString = mcursor.getString(mcursor.getColumnIndex("brand"))+" - "+mcursor.getString(mcursor.getColumnIndex("model"));
                    brandString += " - "+mcursor.getString(mcursor.getColumnIndex("product")) + " - "+mcursor.getString(mcursor.getColumnIndex("manufacturer"));
                    cv.put("brand", brandString);
                    cv.put("currentApp", mcursor.getString(mcursor.getColumnIndex("currentApp")));
                    cv.put("tailSDKVersion", mcursor.getString(mcursor.getColumnIndex("tailSDKVersion")));
                    cv.put("accountID", mcursor.getString(mcursor.getColumnIndex("accountID")));

                }

            } catch (Exception e){
                    Log.e("TAIL-SDK", "Error while trying to get Errolist from database " +e.getMessage());
            } finally{
                if(mcursor != null && !( mcursor.isClosed())){
                    mcursor.close();
                    mcursor = null;
                }
            }

            if(db.isOpen()) {
                try {
                    db.beginTransaction();

                    // The match arguments come from cv itself, so an existing row is updated only
                    // when all three keys equal the new error's values.
                    int ret = db.update("tailtargeterror", cv, "error_id = ? AND cause = ? AND errorHashId = ?",
                            new String[]{String.valueOf(cv.getAsInteger("error_id")), String.valueOf(cv.getAsString("cause")), String.valueOf(cv.getAsString("errorHashId"))});

                    /* Insert a new row when no existing error row was updated */
                    if(ret != 1) {

                        // insertOrThrow raises an exception on failure, so a failed insert leaves
                        // through the catch and the transaction is rolled back.
                        long rowId = db.insertOrThrow("tailtargeterror", null, cv);

                        if(rowId != -1){
                            Log.i("TAIL-SDK", "LOG SAVED");

                        }else{
                            Log.i("TAIL-SDK", "LOG NOT SAVED");
                        }
                    }
                    db.setTransactionSuccessful();

                } catch (Exception e){
                    Log.e("TAIL-SDK", "Error while trying to add Errolist to database" +e.getMessage());
                } finally{
                    if(db != null) { db.endTransaction();}
                }
            }

        }catch (Exception e){
            /* Send Internal Log about this exception */
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }
        return result;
    }

    @Override
    protected void onPostExecute(String value){
        super.onPostExecute(value);
    }
}
