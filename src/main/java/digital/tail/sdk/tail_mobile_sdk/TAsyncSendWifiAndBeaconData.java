/*
 * Reads the single settings row (user_id 9999) from the local tailtargetdata table, merges it with
 * the current beacon and Wi-Fi scan, encrypts the result as JSON and POSTs it to the collector
 * endpoint. The constructor resolves the endpoint, device mapping and beacon data from the TailDMP
 * singleton before the task runs. doInBackground builds the payload inside a database transaction
 * and ends that transaction before any network I/O. It sends only when the connection check
 * passes, a scanned SSID matches the configured one, and the stored opt-in flag is "1". After a
 * send with no I/O error it stamps lastRequest and clears errorList in the same row.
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

import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Keep
public class TAsyncSendWifiAndBeaconData  extends AsyncTask<Object, Void, String> {
    /**
     * Passed to TailDMPLogger so that logged errors are tagged with this class.
     */
    private int classNameHash = TAsyncSendWifiAndBeaconData.class.getSimpleName().hashCode();

    private TailBeaconData beaconData;
    private TailWifiData wifiData;
    private TailDMPDeviceMapping deviceMapping;
    /**
     * Set from the stored sendDataWifiOnly column inside doInBackground and read by
     * checkConnection, so the connection check must run after the row has been read.
     */
    private boolean sendOnWIFIOnly = false;

    /**
     * Holds the application context weakly, so context.get() can return null if it has been
     * collected.
     */
    private final WeakReference<Context> context;
    /**
     * When the caller sets this to true before execution, tagToSend goes into the "tags" field;
     * otherwise "tags" is sent as an empty string.
     */
    public boolean sendtag = false;
    public String tagToSend = "";
    public String str = "Empty";
    /**
     * Filled from the stored wifiToScan column; if it is blank, hasCorrectWifi finds no match and
     * nothing is sent.
     */
    public String wifi2Scan = "";
    private boolean foundCorrectWifi = false;

    private String TAIL_API_ENDPOINT = "https://collector.example/mobile";

    public TAsyncSendWifiAndBeaconData (Context context, TailBeaconData beaconData, TailWifiData wifiData) {

        this.context = new WeakReference<>(context.getApplicationContext());

        this.beaconData      = beaconData;
        this.wifiData      = wifiData;

        // If TailDMP.getInstance throws, the default endpoint and the caller's beaconData stay in
        // place and deviceMapping stays null, to be fetched again just before sending.
        try
        {
            deviceMapping =   TailDMP.getInstance().deviceMapping;
            TAIL_API_ENDPOINT = deviceMapping.getEndPointURL();
            // This replaces the beaconData passed to the constructor with the mapping's own beacon
            // data.
            this.beaconData  = deviceMapping.getBeaconData();
        } catch (TailDMPException dmpError) {
            Log.i("TAIL-SDK", Log.getStackTraceString(dmpError));
        }

        // The sandbox warning is logged whenever the resolved endpoint differs from the default
        // URL.
        if (!TAIL_API_ENDPOINT.equals("https://collector.example/mobile")) {
            Log.e("TAIL-SDK", "Warning!!! Sandbox Mode Enabled. Don't forget to disable sandbox mode before you publish the app on Google Play Store.");
        }
    }

    /**
     * Returns true when Wi-Fi is connected, or when mobile data is connected and Wi-Fi-only mode
     * is off. Any exception is logged and leaves the result false.
     */
    private boolean checkConnection() {
        boolean hasConnection = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            boolean hasMobile =
                    mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED;

            boolean hasWifi = wifi.isConnected();

            if (sendOnWIFIOnly) {
                hasConnection = hasWifi;
            } else {
                hasConnection = hasWifi || hasMobile;
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }
        return hasConnection;
    }

    private Map generateEmptyFieldMap(){
        Map newHash = new HashMap();
        for (int i=0;i<TailDMPDb.dbfields.size();i++) {
            newHash.put(TailDMPDb.dbfields.get(i),"");
        }
        return newHash;
    }

    private boolean isNotEmpty(String string) {
        return !string.isEmpty();
    }

    /**
     * Compares each scanned SSID with wifi2Scan after trimming both sides, so a stored " Office "
     * matches a scanned "Office". A blank wifi2Scan always yields false.
     */
    private boolean hasCorrectWifi(List wifiArray){

        int size = wifiArray.size();
        boolean foundWifi = false;

        if (!wifi2Scan.trim().isEmpty()) {
            for (int i  = 0; i < size; i++) {
                if (wifiArray.get(i).toString().trim().equals(wifi2Scan.trim())) {
                    foundWifi = true;
                    break;
                }
            }
        }

        return foundWifi;
    }

    @Override
    protected String doInBackground(Object... arg0) {
        str = "";
        SQLiteDatabase database = null;
        try {

            TailDMP_Crypto dmp_Crypto = new TailDMP_Crypto(context.get());
            TailDMPDb dmpDb = TailDMPDb.getInstance(context.get());
            database = dmpDb.getdatabase();
            Map obj = new HashMap<>();

            // The transaction is ended before any network request; an exception thrown before that
            // has the transaction ended in the outer catch.
            database.beginTransaction();
            // All settings live in one row keyed by user_id 9999; only the first row of the result
            // is read.
            String sql = "SELECT * FROM tailtargetdata WHERE user_id = 9999;";
            Cursor c = database.rawQuery(sql, null);
            if(c.getCount() > 0) {
                c.moveToFirst();

                // Copies every column listed in dbfields into obj as a string, keyed by column
                // name.
                for (int i=0;i<TailDMPDb.dbfields.size();i++) {
                    obj.put(TailDMPDb.dbfields.get(i), c.getString(c.getColumnIndex(TailDMPDb.dbfields.get(i))));
                }

                wifi2Scan = c.getString(c.getColumnIndex("wifiToScan")) ;


                if (c != null && ! c.isClosed()) {
                    c.close();
                }
            }

            String deviceWifiSSID = wifiData.getSSID();
            // The device SSID string can hold several comma-separated names; for example
            // "Home,Office" becomes ["Home", "Office"], and each entry is checked against
            // wifi2Scan.
            List arrayList = new ArrayList<String>(Arrays.asList(deviceWifiSSID.split(",")));
            foundCorrectWifi = hasCorrectWifi(arrayList);

            // Read before the "optin" key is removed below, which is why this lookup comes first.
            boolean isOptIn = ((String) obj.get("optin")).equals("1");


            if (((String) obj.get("sendDataWifiOnly")).equals("1")) {
                sendOnWIFIOnly = true;

            } else {
                sendOnWIFIOnly = false;
            }

            // Strips hashed identifiers, job timings and configuration columns so they are not
            // part of the payload. Removing a key that is absent does nothing.
            obj.remove("userHashCPF");
            obj.remove("userHashTel");
            obj.remove("userHashEmail");

            obj.remove("updateCollectJobTime");
            obj.remove("updateSendJobTime");

            obj.remove("user_id");
            obj.remove("optin");
            obj.remove("sendDataWifiOnly");

            obj.remove("beaconEnabled");
            obj.remove("configData");
            obj.remove("timeToLive");

            obj.remove("wifiToScan");

            // Adds the current beacon and Wi-Fi scan values, overwriting any stored columns that
            // share these names.
            obj.put("beaconID", beaconData.getBeaconID());
            obj.put("bssid", wifiData.getBSSID());
            obj.put("ssid", wifiData.getSSID());
            obj.put("capabilities", wifiData.getCapabilities());
            obj.put("levels", wifiData.getLevels());
            obj.put("frequency", wifiData.getFrequency());

            // The payload's lastRequest is the beacon timestamp, not the stored lastRequest column
            // copied above.
            obj.put("lastRequest", beaconData.getBeaconTimestamp());

            if (!sendtag) {
                obj.put("tags", "");
            } else {
                obj.put("tags", tagToSend);
            }


            // Committing here means the database is not held in a transaction during the network
            // call, whose timeouts can reach 30 seconds each.
            database.setTransactionSuccessful();
            database.endTransaction();

            if (checkConnection() && obj.size()>0 && foundCorrectWifi) {

                // The Gson JSON of obj is encrypted, and the encrypted string becomes the POST
                // body.
                String encryptedMessage = dmp_Crypto.generateEncryptedMessage(new Gson().toJson(obj));

                StringBuilder response = new StringBuilder();
                URL url;
                HttpURLConnection urlConnection = null;
                boolean catchHasError = false;
                try {
                    // Fetches the mapping again in case the constructor's lookup failed.
                    if (deviceMapping == null) {
                        deviceMapping = TailDMP.getInstance().deviceMapping;
                    }
                    // For example, the endpoint plus "?v=2&accountID=" plus the mapping's account
                    // ID.
                    String endPoint = TAIL_API_ENDPOINT + "?v=2&accountID=" + deviceMapping.getAccountID();
                    url = new URL(endPoint);
                    Log.i("TAIL-SDK", "==> Trying to send BEACON data to our server... Please, wait for a response");

                    // Without opt-in no connection is opened and urlConnection stays null, so the
                    // finally block skips the success update.
                    if (isOptIn) {
                        urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(30000);
                        urlConnection.setReadTimeout(30000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoOutput(true);

                        OutputStream outWifiStream = new BufferedOutputStream(urlConnection.getOutputStream());
                        outWifiStream.write(encryptedMessage.getBytes());
                        outWifiStream.close();

                        // getInputStream throws an IOException for HTTP error statuses
                        // (FileNotFoundException for 404), which sends control to the catches
                        // below and marks the attempt as failed.
                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        while((line = reader.readLine()) != null)
                        {
                            response.append(line);
                            response.append('\n');
                        }

                        Log.i("TAIL-SDK", "<== Request sent to server! ");

                        reader.close();

                    } else {
                        Log.e("TAIL-SDK", "To send BEACON data to server the User must  opt in.");
                        urlConnection = null;
                    }

                } catch (FileNotFoundException e) {
                    // All three catches log the error and set catchHasError, which blocks the
                    // lastRequest update in the finally block.
                    catchHasError = true;
                    TailDMPLogger.setMessage(e, classNameHash, context.get());
                    Log.i("TAIL-SDK", "We can't send data to server, something wrong happened :( ");
                } catch (MalformedURLException e) {
                    catchHasError = true;
                    TailDMPLogger.setMessage(e, classNameHash, context.get());
                    Log.i("TAIL-SDK", "We can't send data to server, something wrong happened :( ");
                } catch (IOException e) {
                    catchHasError = true;
                    TailDMPLogger.setMessage(e, classNameHash, context.get());
                    Log.i("TAIL-SDK", "We can't send data to server, something wrong happened :( ");
                } finally {
                    // Runs only when a connection was actually opened, which means only in the
                    // opt-in path.
                    if (urlConnection != null) {
                        urlConnection.disconnect();

                        long utcTime = new Date().getTime() + 21600000L;
                        Date newDate = new Date(utcTime);

                        String formattedDate =
                                new SimpleDateFormat("HH:mm:ss:SSS",
                                        Locale.getDefault()).format(newDate);
                        Log.i("TAIL-SDK", "==| End of operation, BEACON data Sent");

                        if (!catchHasError)
                        {
                            ContentValues values = new ContentValues();
                            values.put("lastRequest", "" + new Date().getTime());
                            values.put("errorList", "");

                            int rowsAffected = database.update("tailtargetdata", values, "user_id = 9999", null);

                            // The where-clause targets the single settings row, so exactly one
                            // updated row means success.
                            if (rowsAffected == 1) {
                                Log.i("TAIL-SDK", "TAsyncSendALLJSON Data Updated");
                            } else {
                                Log.i("TAIL-SDK", "TAsyncSendALLJSON Data Not Updated");
                            }
                        }
                    }
                }
            }
            else
            {
                // The first matching reason is logged. Because the Wi-Fi-only flag is checked
                // first, a missing SSID while in Wi-Fi-only mode still logs "No Wifi connection".
                if (sendOnWIFIOnly) {
                    Log.e("TAIL-SDK", "We can't send Beacon data to server. No Wifi connection available");
                } else if (!foundCorrectWifi) {
                    Log.e("TAIL-SDK", "We can't send Beacon data to server. Wifi SSID " + wifi2Scan + " not found");
                } else {
                    Log.e("TAIL-SDK", "We can't send Beacon data to server. No connection available");
                }
                str = "";
            }

        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context.get());
            Log.i("TAIL-SDK", "We can't send data to server, something wrong happened :( ");
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }

        return str;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
