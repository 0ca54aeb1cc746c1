package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one batch of the error log (JSON text) to the log endpoint; once the server took it, the
 * sent rows (allHashes, comma-separated errorHashIds) are deleted by TAsyncDelLog.
 */
@Keep
class TAsyncSendLogsJSON extends AsyncTask<String, Void, Boolean> {
    private int classNameHash = TAsyncSendLogsJSON.class.getSimpleName().hashCode();
    private String TAIL_API_LOG_ENDPOINT = "https://collector.example/mobile/logs";

    public String allHashes = "";
    private String accountID;
    private final WeakReference<Context> context;

    public TAsyncSendLogsJSON(Context context, String accountID) {
        this.context = new WeakReference<>(context.getApplicationContext());
        this.accountID = accountID;
    }

    @Override
    protected Boolean doInBackground(String... json) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(TAIL_API_LOG_ENDPOINT + "?v=2&accountID=" + accountID).openConnection();
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            OutputStream os = new BufferedOutputStream(con.getOutputStream());
            os.write(json[0].getBytes("UTF-8"));
            os.close();
            int code = con.getResponseCode();
            Log.i("TAIL-SDK", "<== Log sent to server, response " + code);
            return code == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            TailDMPLogger.setMessage(e, classNameHash, context.get());
            Log.i("TAIL-SDK", "We can't send the log to server, something wrong happened :( ");
            return false;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        super.onPostExecute(sent);
        if (sent && context.get() != null) {
            new TAsyncDelLog(context.get()).execute(allHashes);
        }
    }
}
