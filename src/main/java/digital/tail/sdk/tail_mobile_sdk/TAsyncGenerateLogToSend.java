/*
 * Reads every stored error row from tailtargeterror in the background and turns the rows into
 * upload batches of at most MAX_LOGS_PER_JSON messages. Each batch is a JSON string paired with
 * the comma-joined error hashes it covers. onPostExecute then starts one TAsyncSendLogsJSON per
 * batch on the main thread. totalMessages goes up once per batch started and down in
 * onTaskCompleted.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Keep
class TAsyncGenerateLogToSend  extends AsyncTask<Object, Void, ArrayList> implements IOntaskcompleteListener {

    /**
     * Passed to TailDMPLogger with every caught exception, so logged errors can be traced back to
     * this task.
     */
    private int classNameHash = "TAsyncGenerateLogToSend".hashCode();
    private SQLiteDatabase db;
    /**
     * Batch size: with 10, 23 rows give batches of rows 0–9, 10–19 and 20–22.
     */
    private int MAX_LOGS_PER_JSON = 10;
    private int totalMessages = 0;
    /**
     * Overwritten for every row read, so after doInBackground it holds the accountID of the last
     * row.
     */
    private String accountID = "";

    /**
     * Held weakly around the application context, so get() can return null once that context is
     * gone.
     */
    private final WeakReference<Context> context;

    public TAsyncGenerateLogToSend(Context context) {
        this.context = new WeakReference<>(context.getApplicationContext());
    }



    @Override
    protected ArrayList doInBackground(Object... arg0) {
        ArrayList jsonToSend = new ArrayList();

        try {
            TailDMPDb dbsql = TailDMPDb.getInstance(context.get());
            SQLiteDatabase db = dbsql.getdatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM tailtargeterror", null);

            //area pra tratar dados do banco

            ArrayList<TailDMPLogData> mArrayList = new ArrayList<TailDMPLogData>();
            if (cursor.moveToFirst()) {
                do {
                    Map map = new HashMap();
                    // Gson serializes this one-entry map, so each message becomes {"stacktrace":
                    // ...} with the trace text escaped by Gson rather than by hand.
                    map.put("stacktrace", cursor.getString(cursor.getColumnIndex("stacktrace")));

                    TailDMPLogData cLogData = new TailDMPLogData();
                    cLogData.currentApp = cursor.getString(cursor.getColumnIndex("currentApp"));
                    cLogData.os = cursor.getString(cursor.getColumnIndex("os"));
                    cLogData.brand = cursor.getString(cursor.getColumnIndex("brand"));
                    cLogData.sdkVersion = cursor.getString(cursor.getColumnIndex("tailSDKVersion"));
                    cLogData.accountID = cursor.getString(cursor.getColumnIndex("accountID"));
                    cLogData.hashMessage = cursor.getString(cursor.getColumnIndex("errorHashId"));
                    this.accountID = cursor.getString(cursor.getColumnIndex("accountID"));

                    //convert you map to JSON:
                    Gson gson = new Gson();
                    cLogData.logJSON = gson.toJson(map);

                    mArrayList.add(cLogData);
                } while (cursor.moveToNext());
            }
            cursor.close();



            StringBuilder msg = new StringBuilder();
            StringBuilder hashesToDelete = new StringBuilder();
            int i=0;
            // Rows are appended with a trailing comma each; a batch is flushed at every tenth row,
            // or at the last row if that row does not end a full batch of ten.
            for (i=0;i<mArrayList.size();i++) {
                msg.append(mArrayList.get(i).logJSON+",");
                hashesToDelete.append(mArrayList.get(i).hashMessage+",");

                // i is 9, 19, 29…; for a list of exactly 20 rows, i=19 takes this branch, so the
                // else-if is never needed and no empty batch is produced.
                if ((i + 1) % MAX_LOGS_PER_JSON == 0 && i > 0){
                    //monta json e add
                    String allmessages = msg.toString().substring(0,msg.toString().length()-1);
                    String allHashes = hashesToDelete.toString().substring(0,hashesToDelete.toString().length()-1);

                    String finalJSON = "[{ \"messages\":[" + allmessages + "],";
                    // currentApp, os, brand, sdkVersion and accountID for the whole batch are
                    // taken from its last row, not from each message.
                    finalJSON = finalJSON + "\"currentApp\":\"" + mArrayList.get(i).currentApp + "\",";
                    finalJSON = finalJSON + "\"os\":\"" + mArrayList.get(i).os + "\",";
                    finalJSON = finalJSON + "\"brand\":\"" + mArrayList.get(i).brand + "\",";
                    finalJSON = finalJSON + "\"tailSDKVersion\":\"" + mArrayList.get(i).sdkVersion + "\",";
                    finalJSON = finalJSON + "\"accountID\":\"" + mArrayList.get(i).accountID + "\"}]";

                    // Fresh builders start the next batch; without them rows would repeat across
                    // batches.
                    msg = new StringBuilder();
                    hashesToDelete = new StringBuilder();

                    TailDMPJSONLogData jsonLog = new TailDMPJSONLogData();
                    jsonLog.jsonMessage = finalJSON;
                    jsonLog.logHashes = allHashes;
                    jsonToSend.add(jsonLog);

                } else if (i == (mArrayList.size() - 1)) {
                    //aqui nao deu, mandar o q sobrou
                    String allmessages = msg.toString().substring(0,msg.toString().length()-1);
                    String allHashes = hashesToDelete.toString().substring(0,hashesToDelete.toString().length()-1);

                    String finalJSON = "[{ \"messages\":[" + allmessages + "],";
                    finalJSON = finalJSON + "\"currentApp\":\"" + mArrayList.get(i).currentApp + "\",";
                    finalJSON = finalJSON + "\"os\":\"" + mArrayList.get(i).os + "\",";
                    finalJSON = finalJSON + "\"brand\":\"" + mArrayList.get(i).brand + "\",";
                    finalJSON = finalJSON + "\"tailSDKVersion\":\"" + mArrayList.get(i).sdkVersion + "\",";
                    finalJSON = finalJSON + "\"accountID\":\"" + mArrayList.get(i).accountID + "\"}]";

                    msg = new StringBuilder();
                    hashesToDelete = new StringBuilder();

                    TailDMPJSONLogData jsonLog = new TailDMPJSONLogData();
                    jsonLog.jsonMessage = finalJSON;
                    jsonLog.logHashes = allHashes;
                    jsonToSend.add(jsonLog);
                }
            }

            if (jsonToSend.size() == 0) {
                Log.i("TAIL-SDK", "No logs to be sent!");
            }

        } catch ( Exception e ) {
            // Any failure is logged, and the batches built before it are still returned to
            // onPostExecute.
            TailDMPLogger.setMessage(e, classNameHash, this.context.get());
        }

        return jsonToSend;
    }



    @Override
    protected void onPostExecute(ArrayList objs) {
        super.onPostExecute(objs);

        try {
            for (int i = 0; i < objs.size(); i++) {
                this.totalMessages = this.totalMessages + 1;
                // The cast holds because doInBackground only ever adds TailDMPJSONLogData to the
                // list.
                TailDMPJSONLogData logSingle = (TailDMPJSONLogData) objs.get(i);
                // Every sender gets the single accountID field, i.e. the last row's value, not a
                // value carried with its batch.
                TAsyncSendLogsJSON sendLogsJSON = new TAsyncSendLogsJSON(context.get(), this.accountID);
                // The hashes are set before execute() so the sender has them before its background
                // work starts.
                sendLogsJSON.allHashes = logSingle.logHashes;
                sendLogsJSON.execute(logSingle.jsonMessage);
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }
    }

    @Override
    public void onTaskCompleted(String response) {
        this.totalMessages = this.totalMessages - 1;
    }
}
