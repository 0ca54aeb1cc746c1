package digital.tail.sdk.tail_mobile_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.util.Log;

import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

@Keep
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CheckNearbyReceiver extends BroadcastReceiver {

    private static final String TAG = "TAIL-SDK";
    private int classNameHash = "CheckNearbyReceiver".hashCode();
    private TailDMP ref = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the boot-completed broadcast is handled; every other action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

            // re-enable beacon tracking after a reboot
            try {
                // Init failure is only logged, so ref may stay null; onPostExecute checks for
                // that before using it.
                TailDMP.initialize(context);
                ref = TailDMP.getInstance();
                ref.deviceMapping.reloadDatafromDB();
            } catch (TailDMPException e) {
                Log.i(TAG,Log.getStackTraceString(e));
            }
            try {
                SQLiteDatabase database = TailDMPDb.getInstance(context).getdatabase();
                // readGetUserConfig
                TAsyncGetUserData dbConfig = new TAsyncGetUserData(database)
                {
                    @Override
                    protected void onPostExecute(TailDMPData tailDMPData) {
                        super.onPostExecute(tailDMPData);
                        // Scanning resumes after boot only when the SDK instance is available and
                        // the stored flag is exactly "1"; otherwise an error is logged.
                        if (ref != null && tailDMPData.beaconEnabled.equals("1"))
                        {
                            ref.enableBeaconScan(null);
                            Log.d(TAG, "Reconnect Beacon Tracking while Rebooting");
                        }
                        else
                        {
                            Log.e(TAG, "Can't Reconnect Beacon tracking while Rebooting");

                        }

                    }
                };
                dbConfig.execute();
            } catch (Exception e) {
                TailDMPLogger.setMessage(e,classNameHash,context);

            }
        }
    }
}
