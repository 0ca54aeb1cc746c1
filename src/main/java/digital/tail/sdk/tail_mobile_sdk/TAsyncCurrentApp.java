/*
 * Looks up the running app's own package name through PackageManager on a worker thread. Returns
 * "unknown" when the lookup finds nothing or anything throws.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.Keep;

import java.lang.ref.WeakReference;

@Keep
class TAsyncCurrentApp extends AsyncTask<Void, Void, String> {

    private final WeakReference<Context> context;
    private int classNameHash = TAsyncAdvID.class.getSimpleName().hashCode();

    /**
     * The context is kept as passed. If it has been collected, get() returns null and the lookup
     * throws into the catch, which returns "unknown".
     */
    public TAsyncCurrentApp(Context context) {
        this.context = new WeakReference<Context>(context);

    }

    @Override
    protected String doInBackground(Void... voids) {
        String str = "";
        try {
            PackageManager packageManager = this.context.get().getApplicationContext().getPackageManager();
            ApplicationInfo applicationInformation = null;
            try {
                // NameNotFoundException is swallowed, leaving applicationInformation null, so the
                // line below returns "unknown".
                applicationInformation = packageManager.getApplicationInfo(this.context.get().getPackageName(), 0);
            } catch (final PackageManager.NameNotFoundException e) {
            }
                str = applicationInformation != null ? applicationInformation.packageName : "unknown";
        }catch(Exception ex){
            TailDMPLogger.setMessage(ex,this.classNameHash,this.context.get());
            str = "unknown";
        }
        return str;
    }


}
