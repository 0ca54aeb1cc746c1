/*
 * Saves a history of Fingerprint objects as one JSON array, and a single held-aside Fingerprint as
 * one JSON object, in its own preference store. Both are converted through ScanSnapshot. Reading
 * is lenient: an entry that fails to convert is dropped from the history, and an unreadable array
 * gives an empty history. setEnvironmentFingerprints replaces the whole array each time, so
 * callers pass back the full collection they want kept, in the order it should be read back.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * Keeps the fingerprint history of the visit detection and the fingerprint held aside from it, as
 * {@link ScanSnapshot} JSON, so that detection resumes where it was after a restart.
 */
public class VisitsStorage2
{
    /**
     * A store name separate from VisitsStorage, so the two classes never share keys.
     */
    private static final String PREFS_ID = "com.nornera.android.location.visits.FingerprintStorage";

    private static final String KEY_ENVIRONMENT_FINGERPRINTS = "environment_fingerprints";
    private static final String KEY_NOISY_FINGERPRINT = "noisy_fingerprint";

    private Context context;

    public VisitsStorage2(@NonNull Context context)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Oldest first; entries that cannot be read are left out.
     */
    @NonNull
    public Deque<Fingerprint> getEnvironmentFingerprints()
    {
        // ArrayDeque keeps the array's index order, so the first element read is the first one
        // that was saved.
        Deque<Fingerprint> fingerprints = new ArrayDeque<>();
        String value = getPreferences().getString(KEY_ENVIRONMENT_FINGERPRINTS);
        if (value != null)
        {
            try
            {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++)
                {
                    // optJSONObject gives null for an element that is not an object; toFingerprint
                    // passes that null through and the element is skipped.
                    Fingerprint fingerprint = toFingerprint(array.optJSONObject(i));
                    if (fingerprint != null)
                    {
                        fingerprints.add(fingerprint);
                    }
                }
            }
            catch (JSONException e)
            {
                // A broken entry counts as an empty history
            }
        }
        return fingerprints;
    }

    public void setEnvironmentFingerprints(@NonNull Collection<Fingerprint> fingerprints)
    {
        // Built fresh each time, so the stored array is replaced whole rather than appended to.
        // Fingerprints that cannot be serialized are left out, so the saved count can be lower
        // than fingerprints.size().
        JSONArray array = new JSONArray();
        for (Fingerprint fingerprint : fingerprints)
        {
            JSONObject json = toJson(fingerprint);
            if (json != null)
            {
                array.put(json);
            }
        }
        // An empty collection is stored as an empty array, which reads back as an empty deque.
        getPreferences().putString(KEY_ENVIRONMENT_FINGERPRINTS, array.toString()).commit();
    }

    @Nullable
    public Fingerprint getNoisyFingerprint()
    {
        String value = getPreferences().getString(KEY_NOISY_FINGERPRINT);
        if (value == null)
        {
            return null;
        }
        try
        {
            return toFingerprint(new JSONObject(value));
        }
        catch (JSONException e)
        {
            return null;
        }
    }

    public void setNoisyFingerprint(@Nullable Fingerprint fingerprint)
    {
        // A null fingerprint and one that fails to serialize both end up removing the stored
        // entry.
        JSONObject json = fingerprint != null ? toJson(fingerprint) : null;
        if (json != null)
        {
            getPreferences().putString(KEY_NOISY_FINGERPRINT, json.toString()).commit();
        }
        else
        {
            getPreferences().remove(KEY_NOISY_FINGERPRINT).commit();
        }
    }

    @Nullable
    private static Fingerprint toFingerprint(@Nullable JSONObject json)
    {
        try
        {
            // RuntimeException is caught too, so a malformed snapshot of any kind drops only that
            // one fingerprint instead of failing the whole read.
            return json != null ? new ScanSnapshot(json).build() : null;
        }
        catch (SerializationException | RuntimeException e)
        {
            return null;
        }
    }

    @Nullable
    private static JSONObject toJson(@NonNull Fingerprint fingerprint)
    {
        try
        {
            return new ScanSnapshot(fingerprint).parseToJSON();
        }
        catch (SerializationException e)
        {
            return null;
        }
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getPreferences()
    {
        return SharedPrefsManager.getInstance(context).getPreferences(PREFS_ID);
    }
}
