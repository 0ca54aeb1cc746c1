/*
 * Keeps a Google Play services Nearby Messages subscription for BLE Eddystone UID beacons in one
 * namespace, with matches sent as a broadcast to BGBeaconReciever. buildClient records the
 * activity and sets canTrackBeacons, then connectToNearBy builds a BLE-only GoogleApiClient once
 * and connects it. The connection is asynchronous, so onConnected decides the outcome: it
 * subscribes while canTrackBeacons is true and unsubscribes otherwise. When an activity is
 * supplied, lifecycle callbacks are registered once. They stop a periodic CheckNearByJobService
 * job and reconnect when that activity starts, and schedule the job again when it stops.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.MessageListener;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.NearbyPermissions;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.SubscribeOptions;

@Keep
class TailBeaconMan implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private MessageListener mMessageListener;
    /**
     * Set by buildClient; when non-null at first connect, the client is built on the foreground
     * path and lifecycle callbacks are registered for this activity.
     */
    public Activity activity;

    /**
     * Acts only on events whose activity is the same instance, by reference, as the one passed to
     * the constructor; events from every other activity in the application are ignored.
     */
    public static class MyActivityLifecycleCallbacks implements

            Application.ActivityLifecycleCallbacks {
        private CheckNearByJobService tCheckNearByService;
        private JobInfo.Builder builder;
        private ComponentName tailServiceComponent;
        private Activity activity;
        private GoogleApiClient client;
        private Context context;
        private PendingIntent intent;
        /**
         * Passed to TailDMPLogger so logged exceptions can be tagged with this class.
         */
        private int classNameHash = "MyActivityLifecycleCallbacks".hashCode();

        public MyActivityLifecycleCallbacks(GoogleApiClient client, Activity activity, PendingIntent intent, Context context) {
            this.activity = activity;
            this.client = client;
            this.intent = intent;
            this.context = context;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            if (this.activity == activity) {
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            try {
                // JobScheduler needs API 21, so below that nothing happens here. The background
                // job is stopped before reconnecting, so the foreground client takes over and
                // onConnected re-subscribes.
                if (Build.VERSION.SDK_INT >= 21 && this.activity == activity) {
                    if (tCheckNearByService == null) tCheckNearByService = new CheckNearByJobService();
                    tCheckNearByService.stopJobService(context);

                    if (client != null) {
                        client.connect();
                    }
                }
            } catch (Exception e) {
                TailDMPLogger.setMessage(e, classNameHash, context);
                Log.e("TAIL-SDK", "NearBy OnActivityStarted Failed!");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (this.activity == activity) {
                // Resume reconnects only when the client is not already connected, which covers a
                // start that did not finish connecting.
                if (client != null && !client.isConnected()) {
                    client.connect();
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (this.activity == activity) {
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            if (this.activity == activity) {
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // while the activity is stopped a periodic job takes over the Nearby check
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    if (this.activity == activity) {
                        if (client != null && client.isConnected()) {
                        }
                        if (tCheckNearByService == null)
                            tCheckNearByService = new CheckNearByJobService();
                        if (tailServiceComponent == null)
                            tailServiceComponent = new ComponentName(context, CheckNearByJobService.class);
                        // A new builder is made on each stop, reusing the lazily created component
                        // that points at CheckNearByJobService.
                        builder = new JobInfo.Builder(CheckNearByJobService.JOB_ID, tailServiceComponent);
                        if (Build.VERSION.SDK_INT >= 24) {
                            // The period is 15 × 60 × 1000 = 900000 ms (15 minutes) with a 90000
                            // ms flex window, so the job may run in the last 90 seconds of each
                            // period; the job is not kept across reboots.
                            builder.setPeriodic(15 * 60 * 1000, 90 * 1000);
                            builder.setPersisted(false);
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            // API 21 to 23 has no flex overload, so only the 15-minute period is
                            // set.
                            builder.setPeriodic(15 * 60 * 1000);
                            builder.setPersisted(false);
                        }
                        tCheckNearByService.scheduleJob(builder.build(), context);
                    }
                } catch (Exception e) {
                    TailDMPLogger.setMessage(e, classNameHash, context);
                    Log.e("TAIL-SDK", "Unable to Stop Nearby Activity");
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (this.activity == activity) {
            }
        }

    }

    /**
     * Eddystone UID namespace given to the subscription filter; 20 hex characters form the 10-byte
     * namespace.
     */
    private String TAIL_EDDYSTONE = "CFB3DBE6A3E1B065C4BB";
    /**
     * Read in onConnected to choose between subscribe and unsubscribe, so it must be set before
     * the connection completes.
     */
    public boolean canTrackBeacons = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Guards against registering a second set of lifecycle callbacks when connectToNearBy builds a
     * client again.
     */
    private boolean registered = false;
    private Context ctx;
    private int classNameHash = "TailBeaconMan".hashCode();


    // Constructor
    public TailBeaconMan(Context context) {
        ctx = context;
    }

    /**
     * Setting canTrackBeacons before connecting makes the later onConnected subscribe.
     * synchronized keeps two callers from both seeing a null client and building two.
     */
    public synchronized void buildClient(Activity a) {
        activity = a;
        canTrackBeacons = true;
        try {
            connectToNearBy();
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, ctx);
            Log.d("TAIL-SDK", "Unable to buildClient, bluetooth");
        }
    }

    private void connectToNearBy() {
        try {
            if (mGoogleApiClient == null) {
                if (activity != null) {
                    Log.i("TAIL-SDK", "Connecting to Nearby from foreground");
                    // connect from activity and set up lifecycle callbacks
                    mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                            .addApi(Nearby.MESSAGES_API, new MessagesOptions.Builder()
                                    .setPermissions(NearbyPermissions.BLE)
                                    .build())
                            .addConnectionCallbacks(this)
                            .build();

                    // connect() returns at once; the subscription happens only when onConnected
                    // runs.
                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }

                    if (!registered) {
                        activity.getApplication().registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks(mGoogleApiClient, activity, getPendingIntentReloadNearby(), ctx));
                        registered = true;
                    }
                } else {
                    mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                            .addApi(Nearby.MESSAGES_API, new MessagesOptions.Builder()
                                    .setPermissions(NearbyPermissions.BLE)
                                    .build())
                            .addConnectionCallbacks(this)
                            .build();

                    // connect without an activity; subscribing happens in onConnected
                    Log.i("TAIL-SDK", "Connecting to Nearby from background");
                    if (!mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.connect();
                    }
                }
            } else if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, ctx);
            Log.e("TAIL-SDK", "Unable to Connect to Nearby");
        }
    }

    /**
     * The flag is cleared first, so if unsubscribe has to connect first, the resulting onConnected
     * unsubscribes instead of subscribing.
     */
    public void shutdown() {
        Log.i("TAIL-SDK", "Disconnecting beacon tracking");
        canTrackBeacons = false;
        unsubscribe();
    }

    /**
     * Broadcast to CheckNearbyReceiver with request code 3456, immutable; it is handed to the
     * lifecycle callbacks.
     */
    private PendingIntent getPendingIntentReloadNearby() {
        return PendingIntent.getBroadcast(ctx, 3456, new Intent(ctx, CheckNearbyReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * subscribe and unsubscribe both build this with the same request code 15953 and target, so
     * they resolve to the same PendingIntent and unsubscribe removes that subscription. It is
     * mutable so the sender can add the message extras.
     */
    private PendingIntent getPendingIntent() {
        return PendingIntent.getBroadcast(ctx, 15953, new Intent(ctx, BGBeaconReciever.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private Intent getBackgroundSubscribeServiceIntent() {
        return null;
    }

    /**
     * With no client yet, it connects instead. Example: shutdown before buildClient leaves
     * canTrackBeacons false, the client is created and connected, and onConnected then calls
     * unsubscribe again with a client present.
     */
    private void unsubscribe() {
        try {
            Log.d("TAIL-SDK", "Unsubscribing.");
            if (mGoogleApiClient != null) {
                Nearby.Messages.unsubscribe(mGoogleApiClient, getPendingIntent());
            } else {
                connectToNearBy();
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, ctx);
            Log.e("TAIL-SDK", "Unable to  Unsubscribe beacon tracking");
        }
    }

    private void subscribe() {
        Log.d("TAIL-SDK", "Subscribing.");
        try {
            MessageFilter mFilter;
            // A null instance id matches every beacon instance within the namespace.
            mFilter = new MessageFilter.Builder()
                    .includeEddystoneUids(TAIL_EDDYSTONE, null)
                    .build();
            // BLE_ONLY limits discovery to Bluetooth Low Energy scans, matching the BLE permission
            // requested when the client was built.
            SubscribeOptions mSubscribeOptions = new SubscribeOptions.Builder()
                    .setStrategy(Strategy.BLE_ONLY)
                    .setFilter(mFilter)
                    .build();
            // Results go through the PendingIntent rather than a listener, so matches reach
            // BGBeaconReciever as broadcasts.
            Nearby.Messages.subscribe(mGoogleApiClient, getPendingIntent(), mSubscribeOptions);
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, ctx);
            Log.e("TAIL-SDK", "Unable to Subscribe beacon tracking");
        }
    }

    /**
     * ConnectionCallbacks
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("TAIL-SDK", "Nearby Connected");
        // Every (re)connection re-applies the current flag, so the subscription follows the latest
        // buildClient or shutdown call.
        if (canTrackBeacons) {
            subscribe();
        } else {
            unsubscribe();
        }
    }

    /**
     * Only logs; reconnection comes from the lifecycle callbacks on activity start or resume, or
     * from a later buildClient.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d("TAIL-SDK", "Nearby Suspended");
    }


    /**
     * OnConnectionFailedListener
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i("TAIL-SDK", "Nearby Connection Failed");
    }
}
