/*
 * Reads the stored device profile from the tailtargetdata row with user_id 9999, removes internal
 * fields, encrypts it as JSON and posts it to the endpoint taken from the device map.
 * doInBackground does the read inside a short transaction that is ended before any network work.
 * It then requires a usable connection (WiFi only when the stored sendDataWifiOnly flag is set),
 * an accountID and user opt-in. With updateSDK set, the request asks for configuration, and the
 * server response is returned only when the stored timeToLive has passed. After a request that did
 * not throw, lastRequest is stamped and errorList is cleared in the same row; the result map
 * reports the response and whether the device map must be reloaded.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class has the responsibility to send all JSON data user Collected to our servers.
 * This class can be instanciated at any moment that system demands it.
 *
 */

@Keep class TAsyncSendALLJSON extends AsyncTask<Object, Void, Map> {
    /* Response string from server */
    public String str = "Empty";
    /* API endpoint */
    private String TAIL_API_ENDPOINT = "https://collector.example/mobile";
    /* Tag used to detect if app wants to send all data or just update SDK configurations */
    private boolean updateSDK = false;
    /**
     * Set from the stored sendDataWifiOnly value in doInBackground before checkConnection reads
     * it.
     */
    private boolean sendOnWIFIOnly = false;

    /* When true, tagToSend is sent in the "tags" field */
    public boolean sendtag = false;
    /**
     * Sent in the "tags" field only when sendtag is true; both are public fields the caller sets
     * before execute.
     */
    public String tagToSend = "";

    /**
     * Epoch milliseconds parsed from the stored timeToLive; it stays 0 when parsing fails, and
     * ttlExpired treats 0 as expired for any current time.
     */
    private long savedTTL = 0;

    /* That DB is used to get latest information about device specific fields that will be sent to server*/
    /* It is used everytime the phone needs to send all values to server */
    private SQLiteDatabase db = null;

    /* DeviceMap */
    private TailDMPDeviceMapping deviceMap;

    /* Context */
    private final WeakReference<Context> context;

    protected static final String TAG = "TAIL-SDK";

    /**
     * Hash of the simple class name, passed with every exception to TailDMPLogger.setMessage.
     */
    private int classNameHash = TAsyncSendALLJSON.class.getSimpleName().hashCode();

    /**
     * With updateSDK true, the request adds config=1 and the server response may be returned in
     * the result map.
     */
    public TAsyncSendALLJSON(Context c, TailDMPDeviceMapping dpm, boolean updateSDK){
        this.context = new WeakReference<>(c.getApplicationContext());
        this.deviceMap = dpm;
        this.updateSDK = updateSDK;
        // Any endpoint from the device map other than the built-in default logs a sandbox warning.
        this.TAIL_API_ENDPOINT = deviceMap.getEndPointURL();
        if(!TAIL_API_ENDPOINT.equals("https://collector.example/mobile")){
            Log.e(TAG, "Warning!!! Sandbox Mode Enabled. Don't forget to disable sandbox mode before you publish the app on Google Play Store.");
        }
    }

    /**
     * Leaves updateSDK false, so only data is sent and the response is always discarded.
     */
    public TAsyncSendALLJSON(Context c, TailDMPDeviceMapping dpm){
        this.context = new WeakReference<>(c.getApplicationContext());
        this.deviceMap = dpm;
        this.TAIL_API_ENDPOINT = deviceMap.getEndPointURL();
        if(!TAIL_API_ENDPOINT.equals("https://collector.example/mobile")){
            Log.e(TAG, "Warning!!! Sandbox Mode Enabled. Don't forget to disable sandbox mode before you publish the app on Google Play Store.");
        }
    }

    /**
     * Checks if WiFi is connected. Unless data may only be sent over WiFi,
     * a connected mobile network is accepted as well.
     * @return true or false
     */
    private boolean checkConnection()
    {
        boolean flag = false;
        try {
            // On any exception, including a cleared weak context, flag stays false and no request
            // is made.
            ConnectivityManager cm = (ConnectivityManager) context.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean mobileCheck;
            boolean wifiCheck;
            // Mobile counts only in the CONNECTED state; WiFi is tested with isConnected.
            mobileCheck = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
            wifiCheck = wifiInfo.isConnected();
            if(sendOnWIFIOnly){
                flag = wifiCheck;
            }else{
                flag = wifiCheck || mobileCheck;
            }
        }catch(Exception e){
            /* Send Internal Log about this exception */
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }

        return flag;
    }

    /**
     * Checks if the current time is past the given TTL timestamp.
     * @param ttl
     * @return
     */
    private boolean ttlExpired(long ttl){
        Date dateNow = new Date();
        long timeNow = dateNow.getTime();
        // ttl is compared as epoch milliseconds, e.g. a ttl of 0 is always expired and one an hour
        // ahead is not.
        return timeNow > ttl;
    }

    /**
     * This function will create an empty HashMap with all keys setted.
     * @return
     */
    private Map generateEmptyFieldMap(){
        // Every column name in TailDMPDb.dbfields maps to an empty string; if an exception occurs
        // part way, the keys added so far are kept.
        Map<String, String> retMap = new HashMap<String, String>();
        try {
            for (int i = 0; i < TailDMPDb.dbfields.size(); i++) {
                retMap.put(TailDMPDb.dbfields.get(i), "");
            }
        }catch (Exception e){
            /* Send Internal Log about this exception */
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }
        return retMap;
    }

    private boolean isNotEmpty(String s){
        return !s.isEmpty();
    }

    /**
     * Check if a database was obtained
     * @return
     */
    private boolean hasDB(){
        // db is assigned only in doInBackground, so this is false until getdatabase has returned a
        // database.
        return db != null;
    }


    @Override
    protected Map doInBackground(Object... obj) {
        str = "";
        // gotoEnd marks the missing-accountID case: it blocks the request and sets reloadDevicemap
        // to "YES" in the result.
        boolean gotoEnd = false;
        boolean optIn = false;
        Map<String, String> dataToSend = new HashMap<String, String>();
        HashMap<String, String> resultMap;
        String endPoint ="";

        HttpURLConnection con = null;
        /* Initialize TailDMP encryption function */
        TailDMP_Crypto cryptDevice = new TailDMP_Crypto(context.get());

        TailDMPDb tailDMPDb = TailDMPDb.getInstance(context.get());

        Cursor mcursor;
        /* Get data from SQLite database before opening HTTPCONNECTION */
        try{
            db = tailDMPDb.getdatabase();
            // The transaction covers only the read and is ended in the finally block below, before
            // the HTTP request.
            db.beginTransaction();
            mcursor = db.rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);

            // Every column in dbfields is copied as a string; with no row the map stays empty, the
            // latitude check below throws, and the catch sets dataToSend to null.
            if (mcursor.getCount() > 0){
                mcursor.moveToFirst();
                for (int i =0; i < TailDMPDb.dbfields.size(); i++){
                    dataToSend.put(TailDMPDb.dbfields.get(i), mcursor.getString(mcursor.getColumnIndex(TailDMPDb.dbfields.get(i))));
                }

                if (mcursor != null && !(mcursor.isClosed()))
                {
                    mcursor.close();
                    mcursor = null;
                }
            }

            // An empty stored coordinate is filled from the device map's current value, or left
            // empty when that value is null.
            if(dataToSend.get("latitude").isEmpty()){
                if (deviceMap.getLatitude() == null){
                    dataToSend.put("latitude", "");
                }else{
                    dataToSend.put("latitude", ""+deviceMap.getLatitude());
                }
            }

            if(dataToSend.get("longitude").isEmpty()){
                if (deviceMap.getLongitude() == null){
                    dataToSend.put("longitude", "");
                }else{
                    dataToSend.put("longitude", ""+deviceMap.getLongitude());
                }
            }

            try {
                // On a parse failure savedTTL keeps its previous value, which is 0 for a new task.
                savedTTL = Long.parseLong(dataToSend.get("timeToLive"));
            } catch (NumberFormatException nfe){
                    /* Send Internal Log about this exception */
                    TailDMPLogger.setMessage(nfe, classNameHash, context.get());
            }

            // Flags count as on only when they equal the string "1"; any other value, including
            // empty, means off.
            optIn = dataToSend.get("optin").equals("1");
            if (dataToSend.get("sendDataWifiOnly").equals("1")){
                this.sendOnWIFIOnly = true;
            }else{
                this.sendOnWIFIOnly = false;
            }

            /* Set of fields removed from JSON */
            dataToSend.remove("userHashCPF");
            dataToSend.remove("userHashTel");
            dataToSend.remove("userHashEmail");
            dataToSend.remove("updateCollectJobTime");
            dataToSend.remove("updateSendJobTime");
            dataToSend.remove("user_id");
            dataToSend.remove("optin");
            dataToSend.remove("sendDataWifiOnly");
            dataToSend.remove("beaconEnabled");
            dataToSend.remove("configData");
            dataToSend.remove("timeToLive");
            dataToSend.remove("wifiToScan");

            if (!sendtag){
                dataToSend.put("tags", "");
            }else{
                dataToSend.put("tags", tagToSend);
            }

            // Without an accountID the payload is dropped and gotoEnd is set, so no request is
            // sent and the caller is told to reload the device map.
            if(dataToSend.get("accountID").isEmpty()){
                Log.e(TAG, "ERROR: We Can't send All Data without AccountID.");
                TailDMPLogger.setMessage(new Exception("Trying to send all data without accountID"), classNameHash, context.get());
                dataToSend = null;
                gotoEnd = true;
            }

        } catch (Exception e){
            /* Send Internal Log about this exception */
            TailDMPLogger.setMessage(e, classNameHash, context.get());
            // Any read failure also nulls the payload, which skips the request but, unlike the
            // accountID case, leaves gotoEnd false.
            dataToSend = null;
        } finally {
            // The transaction only read data, so marking it successful here changes nothing in the
            // table.
            if (hasDB() && db.isOpen() && db.inTransaction()) {
                try {
                    /* Ends the transaction started above before any network request */
                    db.setTransactionSuccessful();
                    db.endTransaction();
                } catch (Exception e){
                    TailDMPLogger.setMessage(e, classNameHash, context.get());
                }
            }
        }

        // A request needs a working connection, no missing accountID and a non-empty payload, e.g.
        // in WiFi-only mode with only mobile data, control goes to the else branch.
        if (checkConnection() && (!gotoEnd && (dataToSend != null && dataToSend.size() > 0 ))){
            String gson = new Gson().toJson(dataToSend);
            // The encrypted form from TailDMP_Crypto is what gets posted, not the raw JSON.
            String encMessage = cryptDevice.generateEncryptedMessage(gson);
            StringBuilder sb = new StringBuilder();
            BufferedInputStream in = null;
            BufferedReader reader = null;
            boolean requestFailed = false;

            try {
                URL url = null;
                // A configuration request adds config=1 and a millisecond timestamp to the query;
                // accountID comes from the device map, not from the stored row.
                if (updateSDK){
                    Date dateNow = new Date();
                    String timestamp = "" + dateNow.getTime();
                    endPoint = TAIL_API_ENDPOINT + "?v=2&accountID="+deviceMap.getAccountID()+"&config=1&timestamp="+timestamp;
                    url = new URL(endPoint);
                }else{
                    endPoint = TAIL_API_ENDPOINT + "?v=2&accountID="+deviceMap.getAccountID();
                    url = new URL(endPoint);
                }
                Log.i(TAG, "==> Trying to send data to our server... Please, wait for a response");
                // Without opt-in no connection is opened, so con stays null and the finally block
                // neither logs the next send time nor resets lastRequest.
                if (optIn){
                    con = (HttpURLConnection) url.openConnection();
                    // Connecting and reading each time out after 30 seconds, and a timeout
                    // surfaces as an IOException caught below as a failed request.
                    con.setConnectTimeout(30000);
                    con.setReadTimeout(30000);

                    con.setRequestMethod("POST");
                    con.setDoOutput(true);
                    OutputStream os = new BufferedOutputStream(con.getOutputStream());
                    os.write(encMessage.getBytes());
                    os.close();
                    in = new BufferedInputStream(con.getInputStream());
                    reader = new BufferedReader(new InputStreamReader(in));
                    String inputLine = "";
                    while ((inputLine = reader.readLine()) != null) {
                        sb.append(inputLine);
                        sb.append('\n');
                    }

                    // The response is kept only for configuration requests whose stored TTL has
                    // passed, e.g. a savedTTL in the future makes str empty even though the server
                    // answered.
                    if (sb.length() > 0 && updateSDK){
                        if (ttlExpired(savedTTL)){
                            str = sb.toString();
                        }else{
                            str = "";
                        }

                    }else{
                        str = "";
                    }
                    Log.i(TAG, "<== Request sent to server! ");
                    reader.close();
                }else{
                    con = null;
                    Log.e(TAG, "To send All data to server the User must  opt in.");
                }

            } catch (FileNotFoundException fnfe){
                requestFailed = true;
                /* Send Internal Log about this exception */
                    TailDMPLogger.setMessage(fnfe, classNameHash, context.get());
                    Log.i(TAG, "We can't send data to server, something wrong happened :( ");
            } catch (MalformedURLException e) {
                requestFailed = true;
                /* Send Internal Log about this exception */
                TailDMPLogger.setMessage(e, classNameHash, context.get());
                Log.i(TAG, "We can't send data to server, something wrong happened :( ");
            } catch (IOException ioe){
                requestFailed = true;
                /* Send Internal Log about this exception */
                TailDMPLogger.setMessage(ioe, classNameHash, context.get());
                Log.i(TAG, "We can't send data to server, something wrong happened :( ");
            } finally{
                // con is non-null whenever a connection was opened, so this runs after both
                // successful and failed requests.
                if (con != null){
                    con.disconnect();
                    Date d = new Date();
                    long time = d.getTime();
                    // Adds six hours in milliseconds (6 * 60 * 60 * 1000 = 21,600,000), used only
                    // in the logged estimate; nothing is scheduled here.
                    long time2 = time + 6 * 60 * 60 * 1000;
                    Date d2 = new Date(time2);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
                    Log.i(TAG, "End of operation, if scheduled, we expect to send ALL data again at: " + sdf.format(d2));
                    /* The last request time and error list are only reset when the request did not fail */
                    if (!requestFailed) {
                        ContentValues cv = new ContentValues();
                        cv.put("lastRequest", ""+ new Date().getTime());
                        cv.put("errorList", "");
                        try{
                            // This update runs outside the read transaction, which has already
                            // ended; if no database was obtained, the exception is sent to the
                            // logger.
                            int ret = db.update("tailtargetdata", cv, "user_id = 9999", null);
                            if (ret == 1) {
                                Log.i(TAG,  "TAsyncSendALLJSON Data Updated");
                            } else {
                                Log.i(TAG,  "TAsyncSendALLJSON Data Not Updated");
                            }

                        } catch (Exception e){
                            /* Send Internal Log about this exception */
                            TailDMPLogger.setMessage(e, classNameHash, context.get());
                        }
                    }
                }
            }

        }else{
            // The transaction was already ended above, before any network request.
            if (!hasDB() || !db.isOpen()) {
                Log.e(TAG, "Unable to update data, the database is unavailable");
            }
            // The message depends only on the WiFi-only setting, although a missing accountID or a
            // failed read also leads here.
            if (sendOnWIFIOnly){
                Log.e(TAG, "We can't send All data to server. No Wifi connection available");
            }else {
                Log.e(TAG, "We can't send All data to server. Unavailable service");
            }
            str = "";
        }

        // result is empty unless a configuration response was accepted, and reloadDevicemap stays
        // "NO" except in the missing-accountID case.
        resultMap = new HashMap<String, String>();
        resultMap.put("result", str);
        resultMap.put("reloadDevicemap", "NO");

        /* The device map is reloaded when no accountID was found */
        if (gotoEnd){
            resultMap.put("reloadDevicemap", "YES");

        }

        return resultMap;
    }
}
