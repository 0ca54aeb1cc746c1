package digital.tail.sdk.tail_mobile_sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

/**
 * Requests activity-recognition updates from Google Play services and forwards the most likely
 * activity to TailDMPDb and the device mapping.
 */
@Keep
class TailDMPActivityTracker implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

    public GoogleApiClient mApiClient;
    private TailDMPDeviceMapping deviceMapping;
    private int classNameHash = "TailDMPActivityTracker".hashCode();

    /**
     * This receiver receives user activity updates
     *
     * It is registered with the activity event filter when the tracker is created
     * and whenever the tracker is recreated.
     *
     */
    public TailDMPActivityTarckerBroadcastReceiver receiver;


    public Context context;

    public PendingIntent pendingIntent = null;
    /**
     * Interval in milliseconds requested between activity updates
     */
    public int TRACKING_PERIOD = 15*60*1000;

    TailDMPActivityTracker(Context context, TailDMPDeviceMapping deviceMapping){
         if(context!=null){

             try{
             this.context = context;
             this.deviceMapping = deviceMapping;
             createClient();
              // Unregistering before registering keeps the receiver registered at most once, even
              // when the tracker is recreated.
              unregisterBroadcast();
             registerBroadcast();
             }catch (Exception e){
                 TailDMPLogger.setMessage(e,classNameHash, this.context);
             }
         }
    }

    public int getTRACKING_PERIOD() {
        return TRACKING_PERIOD;
    }

    /**
     * The activity traker will only look for specific events periodically. This is to save battery life
     * @param TRACKING_PERIOD the stored tracking period is half of this value
     *
     */
    public void setTRACKING_PERIOD(int TRACKING_PERIOD) {
        // Stores half of the argument, so the getter does not return what was set. For example,
        // setting 1800000 (30 min) stores 900000 (15 min).
        this.TRACKING_PERIOD = TRACKING_PERIOD / 2;

    }

    /**
     *
     * Creates an instance of google api client
     */
    public void createClient() {
        try{
        // The receiver and the client are each created only once. Calling this again only fills in
        // whichever one is still missing.
        if(receiver==null) {
            receiver = new TailDMPActivityTarckerBroadcastReceiver();
        }
        if(mApiClient == null) {
            mApiClient = new GoogleApiClient.Builder(this.context)
                    .addApi(ActivityRecognition.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // the connection result arrives in the callbacks registered above
            mApiClient.connect();
        }
        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }
    }

    public void registerBroadcast(){
        try{
                if(receiver!=null){
                    LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver,
                            new IntentFilter("digital.tail.sdk.tail_mobile_sdk.USER_ACTIVITY"));
                }

        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }
    }

    public void unregisterBroadcast(){
        try{
            if(receiver!=null)
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(receiver);
        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }
    }

    /**
     * Stop tracking user activity
     *
     */
    public void stopActivityTracking(){
        try{

            Log.i("TAIL-SDK","ActivityTracker STOP Tracking Activity");
            // Removal works only on a connected client, and only with the same PendingIntent used
            // for the request, which is built once and reused.
            if(mApiClient!=null && mApiClient.isConnected())
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mApiClient, getActivityDetectionPendingIntent());

        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }

    }
    /**
     * Start tracking user activity
     *
     */
    public void startActivityTracking(){
        try{
            if(mApiClient!=null && mApiClient.isConnected()) {

                Log.i("TAIL-SDK","ActivityTracker - START Tracking Activity");
                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                        mApiClient,
                        TRACKING_PERIOD,
                        getActivityDetectionPendingIntent());
            }else{
                // try to reconnect
                Log.i("TAIL-SDK","Recreate ActivityTracker");
                // When the client is not connected, nothing is requested here. The request is made
                // in onConnected once the connection completes.
                createClient();
                unregisterBroadcast();
                registerBroadcast();
                Log.i("TAIL-SDK","ActivityTracker - START Tracking Activity");
            }

        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }

    }

    /**
     * Pending intent that starts the service receiving activity recognition results
     * @return the pending intent, or null on failure
     */
    private PendingIntent getActivityDetectionPendingIntent() {

        if(pendingIntent != null)
            return pendingIntent;
        PendingIntent intent = null;
        try{
            Intent trackIntent = new Intent(context, TailDMPActivityTrackerIntentService.class);
            // TRACKING_PERIOD is used as the request code. The PendingIntent is built once and
            // reused, so a later period change does not alter it between requesting and removing.
            intent = PendingIntent.getService(context, TRACKING_PERIOD, trackIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            pendingIntent = intent;
        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }

        return intent;
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i("TAIL-SDK","ActivityTracker Connected!");
        try{
            // The second parameter specifies how often, in milliseconds, updates are requested.
            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                    mApiClient,
                    TRACKING_PERIOD,
                    getActivityDetectionPendingIntent());
            Log.i("TAIL-SDK","ActivityTracker Start Tracking User Activity");

        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }


    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("TAIL-SDK","ActivityTracker Client Api connection suspended, trying to reconnect");
        // try to reconnect
        try{
            // Suspension keeps the client object, so calling connect again is enough. onConnected
            // then requests the updates again.
            mApiClient.connect();
        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i("TAIL-SDK","ActivityTracker Connection failed: ConnectionResult erro code = "+ connectionResult.getErrorCode());
    }

    /**
     * Handle the activity update
     * @param result broadcast carrying the detected activity type
     */
    protected  void updateActivity(Intent result){
        try{
            Bundle extras = result.getExtras();
            // The default applies only when there are no extras. If the extras lack the
            // ACTIVITY_TYPE key, getString returns null and null is stored.
            String activity = "UNKNOWN";
            if(extras!=null){
                activity = extras.getString("ACTIVITY_TYPE");
            }

            TailDMPDb.getInstance(context).updateActivity(activity);
            // The deviceMapping passed to the constructor must not be null here. Any exception is
            // caught and logged.
            deviceMapping.setActivity(activity);
        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this.context);
        }

    }


    /**
     * BroadcastReceiver
     */
    public class TailDMPActivityTarckerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent result) {
           updateActivity(result);
        }
    }
}
