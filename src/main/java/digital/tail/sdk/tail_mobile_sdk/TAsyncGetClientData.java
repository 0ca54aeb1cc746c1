/*
 * Reads stored user identifiers from the SDK's local SQLite table, builds a JSON object from them,
 * POSTs it to a fixed endpoint off the main thread and passes the response body to a delegate.
 * doInBackground does the database read, then the connectivity check, then the HTTP exchange,
 * returning "{}" when offline or when failure happens before a connection object exists.
 * onPostExecute then passes that string to delegate.asyncresult, so delegate must be assigned
 * before the task finishes. Caught exceptions go to TailDMPLogger tagged with a hash of the class
 * name.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@Keep
public class TAsyncGetClientData extends AsyncTask<String, Void, String> {

    /**
     * Tag passed to TailDMPLogger with every caught exception so reports can be grouped by this
     * class.
     */
    private int classNameHash = "TAsyncGetClientData".hashCode();
    /**
     * Public and mutable, so a caller can change it before execute; doInBackground reads it only
     * when building the URL.
     */
    public String TAIL_API_CLIENT_ENDPOINT = "https://192.168.11.49:8080/api/v2/dmp";
    public ITAsyncResponse delegate = null;

    private Context context;

    public TAsyncGetClientData(Context context) {
        this.context = context;
    }

    private boolean checkConnection() {
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            boolean isConnected = (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED);

            if (wifiInfo.isConnected()) {
                isConnected = true;
            }

            if (isConnected == true) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, this.context);
            return false;
        }
    }

    @Override
    protected String doInBackground(String... input) {

        // Stays "{}" when offline or when the URL or openConnection fails, since urlConnection is
        // then still null.
        String result = "{}";

        try {
            TailDMPDb dbsql = TailDMPDb.getInstance(this.context);

            Cursor cursor = null;

            TailDMPData cData = new TailDMPData();

            try {
                // If several rows match, each pass overwrites cData, so the last row's values are
                // sent.
                cursor = dbsql.getdatabase().rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);
                if (cursor.moveToFirst()) {
                    do {
                        cData.userHashTel = cursor.getString(cursor.getColumnIndex("userHashTel"));
                        cData.userHashCPF = cursor.getString(cursor.getColumnIndex("userHashCPF"));
                        cData.userHashEmail = cursor.getString(cursor.getColumnIndex("userHashEmail"));
                        cData.advertisingId = cursor.getString(cursor.getColumnIndex("advertisingId"));
                        cData.accountID = cursor.getString(cursor.getColumnIndex("accountID"));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                // A query failure is only logged; the request still goes out with whatever cData
                // holds.
                Log.e("TAIL-SDK", "Error while trying to get data from database" + e.getMessage());
            } finally {
                // cursor is still null here if rawQuery threw.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            // Values are inserted as-is; a null field becomes the text null in quotes, e.g.
            // "accountID" : "null".
            String jsonToSend = "{" +
                    "\"userHashTel\" : \"" + cData.userHashTel + "\"," +
                    "\"userHashCPF\" : \"" + cData.userHashCPF + "\"," +
                    "\"userHashEmail\" : \"" + cData.userHashEmail + "\"," +
                    "\"advertisingId\" : \"" + cData.advertisingId  + "\"," +
                    "\"accountID\" : \"" + cData.accountID + "\"" +
                    "}";

            // Checked only after the payload is built; when offline nothing is sent and "{}" is
            // returned.
            if (this.checkConnection() == true) {
                Log.i("TAIL-SDK", "Trying to get client data, please wait for response...");
            } else {
                Log.e("TAIL-SDK", "Can't send data to server. No connection available");
                return result;
            }

            StringBuilder sb = new StringBuilder();

            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(TAIL_API_CLIENT_ENDPOINT);

                urlConnection = (HttpURLConnection) url.openConnection();
                // A stalled server makes getOutputStream or getInputStream throw
                // SocketTimeoutException after 30 seconds, handled by the IOException branch.
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                // The body must be written and closed before getInputStream, which sends the
                // request and waits for the response.
                out.write(jsonToSend.getBytes());
                out.close();
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    // Every line gets a trailing newline, so a body "ok" yields "ok\n".
                    sb.append('\n');
                }
            } catch (FileNotFoundException e) {
                TailDMPLogger.setMessage(e, classNameHash, this.context);
                Log.i("TAIL-SDK", "We can't send data to server, something wrong happened :(");
            } catch (MalformedURLException ex) {
                TailDMPLogger.setMessage(ex, classNameHash, this.context);
                Log.i("TAIL-SDK", "We can't send data to server, something wrong happened :(");
            } catch (IOException exc) {
                TailDMPLogger.setMessage(exc, classNameHash, this.context);
                Log.i("TAIL-SDK", "We can't send data to server, something wrong happened :(");
            } finally {
                // Whatever was read so far becomes the result once a connection existed
                if (urlConnection != null) {
                    urlConnection.disconnect();
                    result = sb.toString();
                }
            }

            return result;
        } catch (Exception e) {
            // Catches failures outside the inner blocks, such as TailDMPDb.getInstance throwing;
            // "{}" is then returned.
            TailDMPLogger.setMessage(e, classNameHash, context);
        }

        return result;
    }


    // Hands the result over to the delegate.
    @Override
    protected void onPostExecute(String result) {

        // Exceptions thrown by the delegate are caught and logged so they do not escape
        // onPostExecute.
        try {
            if (delegate != null ) {
                delegate.asyncresult(result);
            } else {
                Log.e("TAIL-SDK", "You must assign a delegate object to TAsyncGetClientData");
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, this.context);
        }
    }
}
