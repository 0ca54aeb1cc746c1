/*
 * Looks up the device's advertising ID through Google Play services on a background thread and
 * returns it as a string. The result is "opt-out" when ad tracking is limited and the ID itself
 * otherwise. It is "not-available" when no info comes back or the lookup throws, and thrown errors
 * go to TailDMPLogger.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;

/**
 * Getting the Advertising ID from user's device
 */
@Keep
class TAsyncAdvID extends AsyncTask<Void, Void, String> {

    private int classNameHash = TAsyncAdvID.class.getSimpleName().hashCode();
    private final WeakReference<Context> context;

    public TAsyncAdvID(Context context) {
        // Stored as given, not converted to the application context.
        this.context = new WeakReference<Context>(context);
    }

    @Override
    protected String doInBackground(Void... params) {
        String advertisingId = "not-available";
        try {

            // An unavailable Play services status is only logged; the lookup below is still
            // attempted and may throw into the catch.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.get()) != ConnectionResult.SUCCESS) {
                Log.e("TAIL-SDK", "GoogleApiAvailability NOT available "+GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.get()));
            }
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.get());
            if (adInfo != null) {
                if (adInfo.isLimitAdTrackingEnabled()) {
                    advertisingId = "opt-out";
                } else {
                    advertisingId = adInfo.getId();
                }
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context.get());
        }
        // Keeps the "not-available" default whenever the lookup failed or returned null.
        return advertisingId;
    }
}
