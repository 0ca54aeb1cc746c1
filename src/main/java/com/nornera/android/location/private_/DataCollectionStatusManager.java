/*
 * Works out which data collection state applies and reports it to a listener only when it changes,
 * or when the last reported event is older than the retention period. updateStatus maps the remote
 * settings and local options to a status event. shouldRecord then loads the last event from
 * preference storage, compares it with the new one and saves the new one whenever it will be
 * reported. The last event is kept as JSON under a single key in a preference store named after
 * this class. Storage failures clear that store.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.InLocoOptions;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCollectionStatusManager
{

    /**
     * Seven days. A repeated status is reported again once the stored event is this old.
     */
    @VisibleForTesting
    static final long retentionPeriodMillis = TimeUnit.DAYS.toMillis(7);
    private static final String logTag = LogTags.getTag( DataCollectionStatusManager.class );
    private LocationSettings dataCollectionConfig;
    private LocationEventListener2 eventListener;

    public DataCollectionStatusManager( Context context, LocationEventListener2 eventListener,
                                        LocationSettings dataCollectionConfig )
    {
        // getStatusStorage reads the context back from CoreContext, so it must be set before any
        // storage call.
        CoreContext.setContext( context );
        this.eventListener = eventListener;
        this.dataCollectionConfig = dataCollectionConfig;
    }

    public boolean shouldRecord(DataCollectionDisabledEvent currentEvent)
    {
        DataCollectionDisabledEvent lastEvent = loadLastEvent();

        // Rejects a null event, or one whose status matches the stored event while the stored
        // event is still fresh. Example: a stored opt_in three days old and a current opt_in give
        // false. The same stored event eight days old gives true and is overwritten.
        if(currentEvent == null || (lastEvent != null &&
            lastEvent.getDataCollectionStatus().equals(currentEvent.getDataCollectionStatus()) &&
            !isStale(lastEvent))){
            return false;
        }
        // Saving happens only on the accepted branch, so the retention window restarts from each
        // reported event rather than from each check.
        saveEvent(currentEvent);
        return true;
    }

    public void saveEvent(@NonNull DataCollectionDisabledEvent dataCollectionStateEvent)
    {

        PersistedCollectionEvent persistedEvent = new PersistedCollectionEvent(dataCollectionStateEvent);
        try
        {
            // The event is written as the JSON text of a PersistedCollectionEvent, replacing any
            // earlier one under the same key.
            getStatusStorage().putString("last_collection_event", persistedEvent.parseToJSON().toString()).commit();
        }
        catch (SerializationException e)
        {
            // On a serialization failure the whole store is cleared. A later load then finds
            // nothing, and the next event is recorded.
            getStatusStorage().clear();
        }
    }

    public void updateStatus(InLocoOptions inLocoOptions) {

        DataCollectionDisabledEvent event;
        // The checks run in priority order. A remote opt-out wins over missing consent, which wins
        // over disabled tracking. Only when none of these applies is the status opt_in.
        if(dataCollectionConfig.isOptedOut()) {
            event = new DataCollectionDisabledEvent("remote_opt_out");
        } else if (!inLocoOptions.hasGivenPrivacyConsent()) {
            event = new DataCollectionDisabledEvent("local_opt_out");
        } else if(!inLocoOptions.isLocationTrackingEnabled()) {
            event = new DataCollectionDisabledEvent("location_disabled");
        } else{
            event = new DataCollectionDisabledEvent("opt_in");
        }

        // The listener hears only events that shouldRecord accepted and persisted.
        if(shouldRecord(event)){
            eventListener.onDataCollectionDisabledEvent(event);
        }
    }

    private boolean isStale(@Nullable DataCollectionDisabledEvent event)
    {
        // A missing event counts as stale. An event is fresh only when TimeUtils finds its
        // timestamp consistent with now and less than retentionPeriodMillis has passed.
        if (event != null)
        {
            long elapsed = event.getElapsedTimestamp();
            long now = SystemClock.elapsedRealtime();

            // Event still valid
            if (!TimeUtils.isInconsistent(elapsed, now) && !TimeUtils.hasElapsed(elapsed, now, retentionPeriodMillis))
            {
                return false;
            }
        }

        return true;
    }


    @Nullable
    private DataCollectionDisabledEvent loadLastEvent()
    {
        // Returns null when nothing is stored or when the stored text cannot be parsed. In the
        // second case the store is also cleared.
        String storedEvent = getStatusStorage().getString("last_collection_event");
        if (storedEvent != null)
        {
            try
            {
                PersistedCollectionEvent persistedEvent = new PersistedCollectionEvent(new JSONObject
                        (storedEvent));

                return persistedEvent.toEvent();
            }
            catch (SerializationException | JSONException e)
            {
                // Invalid data may have been persisted. Clear it.
                getStatusStorage().clear();
            }
        }

        return null;
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getStatusStorage() {
        try {
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(DataCollectionStatusManager.class.getSimpleName());
        }catch (IllegalArgumentException e)
        {
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(DataCollectionStatusManager.class.getSimpleName());
        }
    }
}
