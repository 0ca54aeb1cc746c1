/*
 * Persists visit settings in one named preference store. The two mode configs and the home and
 * work networks are stored as JSON strings through JsonModel wrappers. Origins, change timestamps
 * and flags are stored as plain ints, longs and booleans. Each read falls back to null, 0, 0L or
 * false when an entry is missing or unreadable, instead of throwing. Each write commits at once,
 * and saving null removes the entry. The store is looked up again on every call, so the context is
 * the only state held.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the visit detection and prediction modes in use, where they came from and when they
 * changed, the home and work networks and the place flags of the place rules.
 */
public class VisitsStorage
{
    /**
     * Name of the store that holds every key below; changing it leaves values saved under the old
     * name unread.
     */
    private static final String PREFS_ID = "com.nornera.android.location.visits.VisitsStorage";

    /**
     * Keys within the store; renaming one orphans the value saved under the old name, which then
     * reads back as its default.
     */
    private static final String KEY_DETECTION_MODE = "detection_mode";
    private static final String KEY_PREDICTION_MODE = "prediction_mode";
    private static final String KEY_DETECTION_ORIGIN = "detection_origin";
    private static final String KEY_PREDICTION_ORIGIN = "prediction_origin";
    private static final String KEY_DETECTION_CHANGE = "detection_change";
    private static final String KEY_PREDICTION_CHANGE = "prediction_change";
    private static final String KEY_HOME_WORK = "home_work";
    private static final String KEY_HOME_WIFI = "home_wifi";
    private static final String KEY_WORK_WIFI = "work_wifi";
    private static final String KEY_SHOPPING_MALL = "shopping_mall";
    private static final String KEY_GROCERY_STORE = "grocery_store";
    private static final String KEY_TRAVELLING = "travelling";

    private Context context;

    public VisitsStorage(@NonNull Context context)
    {
        // The application context is kept when there is one, so an activity passed in is not held
        // for the life of this object; the passed context is only the fallback when it is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // Modes -----------------------------------------------------------------------------------

    @Nullable
    public VisitDetectionConfig loadDetectionMode()
    {
        // Null here covers a key never saved, a cleared key and text that would not parse.
        JSONObject json = loadJson(KEY_DETECTION_MODE);
        try
        {
            // ScanSettings rebuilds the config from its JSON; a SerializationException from either
            // step ends in null below, the same as an absent entry.
            return json != null ? new ScanSettings(json).build() : null;
        }
        catch (SerializationException e)
        {
            return null;
        }
    }

    public void saveDetectionMode(@Nullable VisitDetectionConfig config)
    {
        // Null clears the stored mode instead of writing an empty value, so loadDetectionMode then
        // returns null.
        saveJson(KEY_DETECTION_MODE, config != null ? new ScanSettings(config) : null);
    }

    @Nullable
    public VisitPredictionConfig loadPredictionMode()
    {
        JSONObject json = loadJson(KEY_PREDICTION_MODE);
        try
        {
            // Same path as detection, through TrackingSettings; a failed rebuild reads as no saved
            // mode.
            return json != null ? new TrackingSettings(json).build() : null;
        }
        catch (SerializationException e)
        {
            return null;
        }
    }

    public void savePredictionMode(@Nullable VisitPredictionConfig config)
    {
        saveJson(KEY_PREDICTION_MODE, config != null ? new TrackingSettings(config) : null);
    }

    public int loadDetectionOrigin()
    {
        // An unsaved origin also reads as 0, so a saved 0 cannot be told apart from none.
        return getPreferences().getIntOrDefault(KEY_DETECTION_ORIGIN, 0);
    }

    public void saveDetectionOrigin(int origin)
    {
        getPreferences().putInt(KEY_DETECTION_ORIGIN, origin).commit();
    }

    public int loadPredictionOrigin()
    {
        return getPreferences().getIntOrDefault(KEY_PREDICTION_ORIGIN, 0);
    }

    public void savePredictionOrigin(int origin)
    {
        getPreferences().putInt(KEY_PREDICTION_ORIGIN, origin).commit();
    }

    public long loadLastDetectionChange()
    {
        // 0L when no change was ever recorded; the value is returned exactly as the caller passed
        // it to saveLastDetectionChange.
        return getPreferences().getLongOrDefault(KEY_DETECTION_CHANGE, 0L);
    }

    public void saveLastDetectionChange(long timestamp)
    {
        getPreferences().putLong(KEY_DETECTION_CHANGE, timestamp).commit();
    }

    public long loadPredictionChange()
    {
        return getPreferences().getLongOrDefault(KEY_PREDICTION_CHANGE, 0L);
    }

    public void savePredictionChange(long timestamp)
    {
        getPreferences().putLong(KEY_PREDICTION_CHANGE, timestamp).commit();
    }

    // Home and work ---------------------------------------------------------------------------

    public boolean isHomeWork()
    {
        return getPreferences().getBooleanOrDefault(KEY_HOME_WORK, false);
    }

    public void setHomeWork(boolean homeWork)
    {
        getPreferences().putBoolean(KEY_HOME_WORK, homeWork).commit();
    }

    @Nullable
    public WifiKey loadHomeWifi()
    {
        return loadWifi(KEY_HOME_WIFI);
    }

    public void saveHomeWifi(@Nullable WifiKey wifiKey)
    {
        // WifiAccessPointRecord wraps the key for JSON; a null key removes the stored home
        // network.
        saveJson(KEY_HOME_WIFI, wifiKey != null ? new WifiAccessPointRecord(wifiKey) : null);
    }

    @Nullable
    public WifiKey loadWorkWifi()
    {
        return loadWifi(KEY_WORK_WIFI);
    }

    public void saveWorkWifi(@Nullable WifiKey wifiKey)
    {
        saveJson(KEY_WORK_WIFI, wifiKey != null ? new WifiAccessPointRecord(wifiKey) : null);
    }

    // Place flags -----------------------------------------------------------------------------

    public boolean isShoppingMall()
    {
        // Each place flag is a separate boolean defaulting to false; setting one leaves the others
        // as they were.
        return getPreferences().getBooleanOrDefault(KEY_SHOPPING_MALL, false);
    }

    public void setShoppingMall(boolean shoppingMall)
    {
        getPreferences().putBoolean(KEY_SHOPPING_MALL, shoppingMall).commit();
    }

    public boolean isGroceryStore()
    {
        return getPreferences().getBooleanOrDefault(KEY_GROCERY_STORE, false);
    }

    public void setGroceryStore(boolean groceryStore)
    {
        getPreferences().putBoolean(KEY_GROCERY_STORE, groceryStore).commit();
    }

    public boolean isTravelling()
    {
        return getPreferences().getBooleanOrDefault(KEY_TRAVELLING, false);
    }

    public void setTravelling(boolean travelling)
    {
        getPreferences().putBoolean(KEY_TRAVELLING, travelling).commit();
    }

    // Helpers ---------------------------------------------------------------------------------

    @Nullable
    private WifiKey loadWifi(String key)
    {
        // Shared by the home and work lookups: parse the stored JSON, then turn it back into a
        // WifiKey; unreadable JSON and a SerializationException both give null.
        JSONObject json = loadJson(key);
        try
        {
            return json != null ? new WifiAccessPointRecord(json).toAccessPoint() : null;
        }
        catch (SerializationException e)
        {
            return null;
        }
    }

    @Nullable
    private JSONObject loadJson(String key)
    {
        String value = getPreferences().getString(key);
        // A null string means nothing is stored under the key, so parsing is skipped.
        if (value == null)
        {
            return null;
        }
        try
        {
            // Only JSON syntax is checked here; whether the fields fit the model is checked by the
            // constructor the caller passes the object to.
            return new JSONObject(value);
        }
        catch (JSONException e)
        {
            // A broken entry counts as absent
            return null;
        }
    }

    /**
     * Writes the model's JSON text under the key, or removes the key when the model is null.
     */
    private void saveJson(String key, @Nullable JsonModel model)
    {
        try
        {
            if (model != null)
            {
                getPreferences().putString(key, model.parseToJSON().toString()).commit();
            }
            else
            {
                getPreferences().remove(key).commit();
            }
        }
        catch (SerializationException e)
        {
            // When the model cannot be serialized, the old entry is removed rather than kept, so a
            // later load returns null instead of a stale value.
            getPreferences().remove(key).commit();
        }
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getPreferences()
    {
        // Resolved from the singleton manager on every call rather than cached in a field.
        return SharedPrefsManager.getInstance(context).getPreferences(PREFS_ID);
    }
}
