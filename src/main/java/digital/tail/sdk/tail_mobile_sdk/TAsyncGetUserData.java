/*
 * Reads the tailtargetdata row with user_id 9999 from a caller-supplied database and copies its
 * columns into one TailDMPData. onPostExecute only calls super, so the filled object is reachable
 * only through AsyncTask.get() or an overriding subclass. Any failure leaves an object with
 * whichever fields were set before it.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;

@Keep
class TAsyncGetUserData extends AsyncTask<Object, Void, TailDMPData> {
    protected final static String TAG = "TAIL-SDK";

    /**
     * Public and set only by the constructor; doInBackground needs it non-null, and a null value
     * ends in the catch block with an empty TailDMPData.
     */
    public SQLiteDatabase db;
    private int classNameHash = "TAsyncGetUserData".hashCode();

    public TAsyncGetUserData(SQLiteDatabase dbinput) {
        this.db = dbinput;
    }

    private boolean hasDB() {
        if (db != null ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected TailDMPData doInBackground(Object... arg0) {
        TailDMPData cData = new TailDMPData();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);
            // Every matching row is copied in turn, so with several rows the last one's values
            // remain.
            if (cursor.moveToFirst()) {
                do {
                    cData.apiVersion = cursor.getString(cursor.getColumnIndex("apiVersion"));
                    cData.userHash = cursor.getString(cursor.getColumnIndex("userHash"));
                    cData.userHashCPF = cursor.getString(cursor.getColumnIndex("userHashCPF"));
                    cData.userHashTel = cursor.getString(cursor.getColumnIndex("userHashTel"));
                    cData.userHashEmail = cursor.getString(cursor.getColumnIndex("userHashEmail"));
                    cData.advertisingId = cursor.getString(cursor.getColumnIndex("advertisingId"));
                    cData.tags = cursor.getString(cursor.getColumnIndex("tags"));
                    cData.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
                    cData.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
                    cData.language = cursor.getString(cursor.getColumnIndex("language"));
                    cData.timezone = cursor.getString(cursor.getColumnIndex("timezone"));
                    cData.os = cursor.getString(cursor.getColumnIndex("os"));
                    cData.device = cursor.getString(cursor.getColumnIndex("device"));
                    // The column is named manufacturer while the field is manufacture; keep both
                    // spellings when changing the schema.
                    cData.manufacture = cursor.getString(cursor.getColumnIndex("manufacturer"));
                    cData.model = cursor.getString(cursor.getColumnIndex("model"));
                    cData.hardware = cursor.getString(cursor.getColumnIndex("hardware"));
                    cData.brand = cursor.getString(cursor.getColumnIndex("brand"));
                    cData.product = cursor.getString(cursor.getColumnIndex("product"));
                    cData.apps = cursor.getString(cursor.getColumnIndex("apps"));
                    cData.carrierName = cursor.getString(cursor.getColumnIndex("carrierName"));
                    // Column lastRequest maps to the lowercase field lastrequest.
                    cData.lastrequest = cursor.getString(cursor.getColumnIndex("lastRequest"));
                    cData.accountID = cursor.getString(cursor.getColumnIndex("accountID"));
                    cData.currentApp = cursor.getString(cursor.getColumnIndex("currentApp"));
                    cData.activity = cursor.getString(cursor.getColumnIndex("activity"));
                    cData.updateCollectJobTime = cursor.getString(cursor.getColumnIndex("updateCollectJobTime"));
                    cData.updateSendJobTime = cursor.getString(cursor.getColumnIndex("updateSendJobTime"));
                    cData.tailSDKVersion = cursor.getString(cursor.getColumnIndex("tailSDKVersion"));
                    cData.sendDataWifiOnly = cursor.getString(cursor.getColumnIndex("sendDataWifiOnly"));
                    cData.optin = cursor.getString(cursor.getColumnIndex("optin"));
                    cData.beaconID = cursor.getString(cursor.getColumnIndex("beaconID"));
                    cData.beaconEnabled = cursor.getString(cursor.getColumnIndex("beaconEnabled"));
                    cData.ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                    cData.bssid = cursor.getString(cursor.getColumnIndex("bssid"));
                    cData.capabilities = cursor.getString(cursor.getColumnIndex("capabilities"));
                    cData.levels = cursor.getString(cursor.getColumnIndex("levels"));
                    cData.frequency = cursor.getString(cursor.getColumnIndex("frequency"));
                } while (cursor.moveToNext());
            }
        } catch ( Exception e ) {
            if (cursor != null)
                cursor.close();
            // The logger receives null as its context because this task holds only a database, not
            // a Context.
            TailDMPLogger.setMessage(e, classNameHash, null);
        }

        // Returned even after an exception, so callers cannot tell a missing row from a failed
        // read.
        return cData;
    }
    @Override
    protected void onPostExecute(TailDMPData cData) {
        super.onPostExecute(cData);
    }

}
