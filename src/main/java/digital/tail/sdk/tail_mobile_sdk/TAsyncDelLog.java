/*
 * Deletes error-log rows from the tailtargeterror table on a worker thread. The errorHashId values
 * arrive as one comma-separated string in the first argument. It builds one bound placeholder per
 * id, so "a,b,c" yields "IN (?,?,?)", and runs the statement with the split ids as its arguments.
 * Failures are only logged, and the task always returns null.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;

@Keep
class TAsyncDelLog extends AsyncTask<String, Void, String> {

    private final WeakReference<Context> context;
    private int classNameHash = TAsyncDelLog.class.getSimpleName().hashCode();

    public SQLiteDatabase db;

    /**
     * A null context is kept as a null reference. doInBackground then fails on context.get(), and
     * its outer catch logs the error with a null context.
     */
    public TAsyncDelLog( Context context) {
        if(context!=null) {
            this.context = new WeakReference<Context>(context.getApplicationContext());
        }else{
            this.context = null;
        }

    }
    private boolean hasDB(){
        return this.db != null ? true :false;

    }
    @Override
    protected String doInBackground(String[] values) {

        try {

            TailDMPDb dbinstance = null;
            dbinstance = TailDMPDb.getInstance(this.context.get());

            String[] loglines = values[0].split(",");

            StringBuilder sb = new StringBuilder();
            if (loglines.length > 1) {
                for (int i = 0; i < loglines.length; i++) {
                    //One bound placeholder per id
                    sb.append("?,");
                }
            } else {
                // A single id still gets one "?". This includes an empty string, which split turns
                // into one element "".
                sb.append("?,");
            }
            //Remove last ','
            String deleteQuery = "DELETE FROM tailtargeterror WHERE errorHashId IN (" + sb.toString().substring(0, sb.toString().length() - 1) + ");";

            Cursor cursor = null;
            try {
                cursor = dbinstance.getdatabase().rawQuery(deleteQuery, loglines);
                Log.d("TAIL-SDK", "Deleted log itens:" + cursor.getCount());
            } catch (Exception ex) {
                TailDMPLogger.setMessage(ex, classNameHash, this.context.get());
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }

        }catch(Exception ex){
            TailDMPLogger.setMessage(ex,classNameHash,context != null ? context.get() : null);
        }
        return null;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

    }
}
