/*
 * Persists a set of activity transitions in a named preference store, one JSON string per
 * transition under a single key, and reads them back. saveTransitions replaces the whole stored
 * set, and loadTransitions rebuilds the objects from it. Both treat any conversion error as
 * corruption and delete the key, so a bad entry never survives to the next call.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.log.LogTags;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTransitionsStorage {
    private static final String TAG = LogTags.getTag(ActivityTransitionsStorage.class);
    private static final String DATABASE_NAME = "com.nornera.android.location.activityRecognition.ActivityTransitionsDb";
    private static final String TRANSITIONS_SET_KEY = "transitions_set";

    private Logger logger;

    public ActivityTransitionsStorage(Context context) {
        CoreContext.setContext(context);
        logger = SdkComponents.getLogger();
    }

    /**
     * If any one transition fails to serialize, nothing is written and the previously stored set
     * is removed as well.
     */
    public void saveTransitions(@NonNull Set<ActivityTransitionInfo> transitions) {
        try {
            Set<String> jsonTransitions = new HashSet<String>();
            for (ActivityTransitionInfo transition : transitions) {
                jsonTransitions.add(new ActivityTransitionModel(transition).parseToJSON().toString());
            }
            getDatabase().putSet(TRANSITIONS_SET_KEY, jsonTransitions).commit();
        } catch (SerializationException exception) {
            getDatabase().remove(TRANSITIONS_SET_KEY).commit();
        }
    }

    @NonNull
    public Set<ActivityTransitionInfo> loadTransitions() {
        Set<ActivityTransitionInfo> transitions = new HashSet<ActivityTransitionInfo>();
        try {
            // A missing key yields the empty default, so a first run returns an empty set.
            for (String jsonTransition : getDatabase().getSetOrDefault(TRANSITIONS_SET_KEY, new HashSet<String>())) {
                transitions.add(new ActivityTransitionModel(new JSONObject(jsonTransition)).toActivityTransition());
            }
        } catch (SerializationException exception) {
            // One malformed entry discards everything, including entries already parsed, and
            // clears the stored key.
            getDatabase().remove(TRANSITIONS_SET_KEY).commit();
            transitions = new HashSet<ActivityTransitionInfo>();
        } catch (JSONException exception) {
            getDatabase().remove(TRANSITIONS_SET_KEY).commit();
            transitions = new HashSet<ActivityTransitionInfo>();
        }
        return transitions;
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getDatabase() {
        // On IllegalArgumentException the error is logged and the same lookup is tried once more;
        // a second failure propagates to the caller.
        try {
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(DATABASE_NAME);
        } catch (IllegalArgumentException e) {
            logger.logError(TAG, e, LogCategory.locationStage, false);
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(DATABASE_NAME);
        }
    }
}
