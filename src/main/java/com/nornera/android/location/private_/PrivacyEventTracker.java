/*
 * Keeps the last reported privacy snapshot in shared preferences and notifies the listener only
 * when the current settings differ from it. A consent listener registered in the constructor
 * triggers a refresh on a background pool; refreshPrivacyEvent reads the config provider, compares
 * with the stored snapshot, and on change stores the new JSON and the current time before calling
 * onPrivacyEvent.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConsentListener;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.network.TimeProvider;

import org.json.JSONObject;

public class PrivacyEventTracker
{

    private static final String logTag = LogTags.getTag(PrivacyEventTracker.class);

    private static final String PREFS_ID = "PrivacyEventManager";

    private static final String KEY_LAST_PRIVACY_EVENT = "last_privacy_event";

    private static final String KEY_LAST_TIMESTAMP = "last_event_timestamp";

    private LocationEventListener2 eventListener;

    private ConfigProvider privacyStore;

    private TimeProvider clock;

    public PrivacyEventTracker(ConfigProvider privacyStore,
                               LocationEventListener2 eventListener,
                               TimeProvider clock)
    {
        this.privacyStore = privacyStore;
        this.eventListener = eventListener;
        this.clock = clock;

        this.privacyStore.addListener(new ConsentListener()
        {
            @Override
            public void onConsentChanged(boolean enabled)
            {
                // Runs the refresh off the calling thread, so the consent callback returns before
                // preferences are read or written.
                Task.builder().setScheduler(ThreadPools.getBackgroundPool()).addStep(new ThrowingRunnable() {
                    @Override
                    public void run() {
                        refreshPrivacyEvent();
                    }
                }).build().start();
            }
        });
    }

    public void refreshPrivacyEvent()
    {
        PrivacyEvent event = new PrivacyEvent.PrivacyEventBuilder()
                .setPrivacyConsentStatus(privacyStore.getStatus())
                .setPrivacyConsentRequired(privacyStore.isConsentRequired())
                .setLocalOptOut(privacyStore.isLocalOptOut())
                .setRemoteOptOut(privacyStore.isRemoteOptOut())
                .setSdkOptOut(privacyStore.isSdkOptedOut())
                .build();

        // Example: with nothing stored, the loaded event is null, so the first refresh saves and
        // notifies; a second refresh with identical settings compares equal and does nothing.
        if (hasChanged(event))
        {
            // Saving before notifying means the next refresh compares against this event, not the
            // previous one.
            saveEvent(event);
            saveTimestamp(clock.getCurrentTime());
            eventListener.onPrivacyEvent(event);
        }
    }

    private boolean hasChanged(PrivacyEvent event)
    {
        PrivacyEvent lastEvent = loadLastEvent();
        return event != null && !event.equals(lastEvent);
    }

    private PrivacyEvent loadLastEvent()
    {
        PrivacyEvent result = null;
        try
        {
            // Any failure while reading, parsing or converting the stored entry is caught; the
            // entry is removed and null returned, which counts as a change.
            result = new PrivacyEventJson(new JSONObject(getPreferences().getString(KEY_LAST_PRIVACY_EVENT)))
                    .toPrivacyEvent();
        } catch (Throwable ignored)
        {
            getPreferences().remove(KEY_LAST_PRIVACY_EVENT).commit();
        }
        return result;
    }

    @VisibleForTesting
    public void saveEvent(PrivacyEvent event)
    {
        // A null event is ignored; otherwise the JSON text from parseToJSON replaces the stored
        // entry.
        if(event != null){
            try{
                PrivacyEventJson eventJson = new PrivacyEventJson(event);
                String stringEvent = eventJson.parseToJSON().toString();
                getPreferences().putString(KEY_LAST_PRIVACY_EVENT, stringEvent).commit();
            }catch (SerializationException ex){
                // If serialization fails the old entry is removed, so the next refresh treats any
                // settings as changed.
                getPreferences().remove(KEY_LAST_PRIVACY_EVENT).commit();
            }

        }
    }

    private void saveTimestamp(long timestamp)
    {
        getPreferences().putLong(KEY_LAST_TIMESTAMP, timestamp).commit();
    }

    private SharedPrefsManager.PreferenceStore getPreferences()
    {
        SharedPrefsManager.PreferenceStore result;
        try
        {
            result = SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(PREFS_ID);
        } catch (IllegalArgumentException exception)
        {
            // On IllegalArgumentException the same lookup is tried once more without logging; a
            // second failure propagates.
            result = SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(PREFS_ID);
        }
        return result;
    }
}
