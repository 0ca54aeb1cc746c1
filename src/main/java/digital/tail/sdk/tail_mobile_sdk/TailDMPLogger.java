/*
 * Records SDK errors. Each error first goes to the system log. Given a context, it is then turned
 * into a stable id and handed to two asynchronous tasks: one saves the error's details, the other
 * adds the id to the pending error list. Any failure while building or starting those tasks is
 * caught and only logged, so the caller sees no exception from saving.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal error log of the SDK: each error is logged and kept in tailtargeterror (one row per
 * distinct error) and its id is added to the errorList of the current row, until the log is sent.
 */
@Keep
class TailDMPLogger {
    protected static final String TAG = "TAIL-SDK";

    /**
     * @param e              the error
     * @param classNameHash  hash of the name of the class it happened in
     * @param context        any context; with null the error is only written to the system log
     */
    static void setMessage(Exception e, int classNameHash, Context context) {
        String stacktrace = Log.getStackTraceString(e);
        Log.e(TAG, stacktrace);
        if (context == null) {
            return;
        }
        try {
            String cause = String.valueOf(e);
            // The same class hash and the same stack trace always give the same id, which is how
            // repeats of an error land on one row; hashCode may be negative, so the id can start
            // with a minus sign.
            String errorHashId = "" + (classNameHash + ";" + stacktrace).hashCode();

            ContentValues cv = new ContentValues();
            cv.put("error_id", classNameHash);
            cv.put("cause", cause);
            cv.put("errorHashId", errorHashId);
            cv.put("stacktrace", stacktrace);
            // The two tasks get different inputs: the full row here, and only the id and cause for
            // the error list below.
            new TAsyncSaveErrorMessage(context).execute(cv);

            Map<String, String> errorData = new HashMap<>();
            errorData.put("errorHashId", errorHashId);
            errorData.put("cause", cause);
            new TAsyncSaveErrorList(context, errorHashId).execute(errorData);
        } catch (Exception ex) {
            Log.e(TAG, "Unable to save the error log " + ex.getMessage());
        }
    }
}
