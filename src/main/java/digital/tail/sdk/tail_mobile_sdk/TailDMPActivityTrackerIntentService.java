/*
 * Receives Activity Recognition results and publishes one activity name in the process. Each
 * probable activity of a known type with confidence above 75 is kept, and the list is sorted from
 * highest to lowest confidence. The first name, or "UNKNOWN" when none qualify, goes out as a
 * local broadcast with action USER_ACTIVITY and extra ACTIVITY_TYPE. TailDMPActivityTracker's
 * receiver listens for that action.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Keep
public class TailDMPActivityTrackerIntentService extends IntentService {

    private int classNameHash = "TailDMPActivityTrackerIntentService".hashCode();
    /**
     * The system creates the service through this no-argument constructor; the string names the
     * worker thread that runs onHandleIntent.
     */
    public TailDMPActivityTrackerIntentService() {
        super("TailDMPActivityTrackerIntentService");
    }

    public TailDMPActivityTrackerIntentService(String name) {
        super(name);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Intents without a recognition result are ignored, so nothing is broadcast for them.
        if (ActivityRecognitionResult.hasResult(intent)) {
            try{
                ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
                List<DetectedActivity> probableActivities = result.getProbableActivities();

                handleDetectedActivities(probableActivities);
            }catch (Exception e){
                TailDMPLogger.setMessage(e,classNameHash, this);
            }


        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this process.
     */
    private void broadcastActivity(String activity){

        try{
            Intent intents = new Intent();
            intents.setAction("digital.tail.sdk.tail_mobile_sdk.USER_ACTIVITY");
            intents.putExtra("ACTIVITY_TYPE",activity);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intents);
        }catch (Exception e ){
            TailDMPLogger.setMessage(e,classNameHash, this);
        }
    }

    /**
     * Example: STILL 80, ON_FOOT 90, WALKING 90 and TILTING 50. TILTING fails the threshold, and
     * sorting gives ON_FOOT 90, WALKING 90, STILL 80, so "ON_FOOT" is broadcast. Types missing
     * from the switch are dropped.
     */
    private void handleDetectedActivities(List<DetectedActivity> probableActivities) {
        try{
            List<ActivityResult> mActivities = new ArrayList<>();
            for (DetectedActivity activity : probableActivities) {
                switch (activity.getType()) {
                    case DetectedActivity.IN_VEHICLE:
                    {
                        // The threshold is strict: a confidence of exactly 75 is discarded.
                        if(activity.getConfidence()>75) {
                            mActivities.add(new ActivityResult("IN_VEHICLE", activity.getConfidence()));
                        }
                        break;
                    }
                    case DetectedActivity.ON_BICYCLE:
                    {
                        if(activity.getConfidence()>75) {
                            mActivities.add(new ActivityResult("ON_BICYCLE", activity.getConfidence()));
                        }
                        break;
                    }
                    case DetectedActivity.ON_FOOT:
                    {
                        if(activity.getConfidence()>75) {
                            mActivities.add(new ActivityResult("ON_FOOT", activity.getConfidence()));
                        }
                        break;
                    }
                    case DetectedActivity.RUNNING:
                    {
                        if(activity.getConfidence()>75) {

                            mActivities.add(new ActivityResult("RUNNING", activity.getConfidence()));
                        }
                        break;
                    }
                    case DetectedActivity.STILL:
                    {
                        if(activity.getConfidence()>75) {
                            mActivities.add(new ActivityResult("STILL", activity.getConfidence()));
                        }
                        break;
                    }
                    case DetectedActivity.TILTING:
                    {
                        if(activity.getConfidence()>75) {
                            mActivities.add(new ActivityResult("TILTING", activity.getConfidence()));
                        }
                        break;
                    }
                    case DetectedActivity.UNKNOWN:
                    {
                        if(activity.getConfidence()>75) {
                            mActivities.add(new ActivityResult("UNKNOWN", activity.getConfidence()));
                        }
                        break;
                    }
                    case DetectedActivity.WALKING:
                    {
                        if(activity.getConfidence()>75) {
                            mActivities.add(new ActivityResult("WALKING", activity.getConfidence()));
                        }
                        break;
                    }
                }
            }
            // sort activities based on confidence
            if(mActivities.size()>1) {
                // Descending by confidence; Collections.sort is stable, so tied entries keep the
                // order the recognition result listed them in.
                Collections.sort(mActivities, new Comparator<ActivityResult>() {
                    @Override
                    public int compare(ActivityResult o1, ActivityResult o2) {


                        if (o1.value < o2.value) {
                            return 1;

                        } else if (o1.value == o2.value) {
                            return 0;
                        } else {
                            return -1;
                        }
                    }

                });
            }

           // An empty list, when nothing passed the threshold, falls back to "UNKNOWN".
           broadcastActivity(mActivities.size()>0 ? mActivities.get(0).name : "UNKNOWN");
        }catch (Exception e){
            TailDMPLogger.setMessage(e,classNameHash, this);
        }

    }

    /**
     * Pairs a label with its confidence, which ranges from 0 to 100, for sorting.
     */
    public class ActivityResult{
        public String name = "";
        public int value = 0;

        ActivityResult(String name, int value){
            this.name = name;
            this.value = value;

        }
    }
}
