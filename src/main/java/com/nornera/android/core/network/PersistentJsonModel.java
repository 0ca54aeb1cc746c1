package com.nornera.android.core.network;

import android.content.Context;

import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Base64Codec;

/**
 * This abstract class receive a {@link Context} as a parameter on the
 * {@link PersistentJsonModel#save(Context)} and
 * {@link PersistentJsonModel#restore(Context)} methods.
 *
 * @see JsonMapper
 */
public abstract class PersistentJsonModel extends JsonModel {

    private static final long serialVersionUID = -6455676309149894145L;

    private static final String TAG = LogTags.getTag(PersistentJsonModel.class);

    private static final String KEY_SAVE_TIMESTAMP = "save_timestamp";
    private static final String KEY_VERSION = "version";
    private static final String KEY_ENCODING_ENABLED = "crypt";
    private static final String KEY_ENCODING_TYPE = "encoding_type";
    private static final int ENCODING_TYPE_NONE = 0;
    private static final int ENCODING_TYPE_CRYPTOGRAPHY = 1;
    private static final int ENCODING_TYPE_BASE_64 = 2;
    private static final String KEY_OBJECT = "object";

    private int mVersion;
    private boolean mEncodingEnabled;

    /**
     * @return the unique name of the preferences entry where this model is stored.
     */
    public abstract String getUniqueName();

    /**
     * Called when the current model version is greater than the saved version.
     *
     * @param savedVersion the version when the model was saved on the device.
     * @param jsonString   the json string saved on the device.
     */
    protected abstract void onUpgrade(int savedVersion, String jsonString);

    /**
     * Called when the current model version is less than the saved version.
     *
     * @param savedVersion the version when the model was saved on the device.
     * @param jsonString   the json string saved on the device.
     */
    protected abstract void onDowngrade(int savedVersion, String jsonString);

    public PersistentJsonModel(int mVersion) {
        this(mVersion, false);
    }
    public PersistentJsonModel(int version, boolean enableEncoding) {
        mVersion = version;
        mEncodingEnabled = enableEncoding;

    }

    /**
     * Save this model on the device.
     * The default key of {@link JSONObject} is #KEY_OBJECT
     *
     * @param context Application or Activity context.
     * @return if the model was successfully saved.
     * @see #save(Context, String)
     */
    protected synchronized boolean save(Context context) {

        boolean success = false;

        try {
            success = save(getPrefsEntry(context), this, mVersion, mEncodingEnabled, KEY_OBJECT);
        } catch (SerializationException ex) {
        }

        return success;
    }

    /**
     * Save this model on the device.
     *
     * @param context Application or Activity context.
     * @param key     The {@link JSONObject} key.
     * @return if the model was successfully saved.
     * @see #save(Context)
     */
    protected synchronized boolean save(Context context, String key) {

        boolean success = false;

        try {
            success = save(getPrefsEntry(context), this, mVersion, mEncodingEnabled, key);
        } catch (SerializationException ex) {
        }

        return success;
    }

    /**
     * Load the saved model from the device, using the default key "object"
     *
     * @param context Application or Activity context.
     * @return if the model was successfully loaded.
     * @see #restore(Context, String)
     */
    protected synchronized boolean restore(Context context) {
        return restore(context, KEY_OBJECT);
    }

    /**
     * Load the saved model from the device.
     *
     * @param context Application or Activity context.
     * @param key     The {@link JSONObject} key.
     * @return if the model was successfully loaded.
     * @see #restore(Context)
     */
    protected synchronized boolean restore(Context context, String key) {

        if (context == null) {
            return false;
        }

        // The version key is shared by every key saved in this store, so saving under one key also
        // changes the version recorded for the others.
        SharedPrefsManager.PreferenceStore prefs = getPrefsEntry(context);
        if (!prefs.contains(KEY_VERSION) || !prefs.contains(key)) {
            return false;
        }

        try {

            int savedVersion = prefs.getIntOrDefault(KEY_VERSION, 0);
            // Only a matching version restores the model; if the versions differ, the stored JSON
            // goes to onUpgrade or onDowngrade and is never parsed into this object.
            if (mVersion == savedVersion) {
                if (!restore(prefs, this, mVersion, getValidateTime(), key)) {
                    return false;
                }
            } else {
                String jsonString = prefs.getStringOrDefault(key, null);
                if (prefs.getBooleanOrDefault(KEY_ENCODING_ENABLED, false)) {
                    jsonString = decodeJson(prefs, jsonString);
                }

                if (mVersion > savedVersion) {
                    onUpgrade(savedVersion, jsonString);
                } else {
                    onDowngrade(savedVersion, jsonString);
                }

                // update the values with current version
                save(prefs, this, mVersion, mEncodingEnabled, key);
            }

            return true;

        } catch (Throwable t) {
            // Any failure, including a corrupt or undecryptable entry, removes the whole stored
            // entry so the next restore starts with nothing.
            clear(context);
        }

        return false;
    }

    /**
     * Delete the saved model.
     *
     * @param context Application or Activity context.
     * @return if the entry was successfully deleted.
     */
    protected synchronized boolean clear(Context context) {
        return getPrefsEntry(context).clear();
    }

    /**
     * Time (in milliseconds) to check the validity of the entry saved in the device.
     * The default behaviour is to consider the saved entry as valid.
     *
     * @return the valid time of the saved entry. 0 means no valid time.
     */
    public long getValidateTime() {
        return 0;
    }

    private SharedPrefsManager.PreferenceStore getPrefsEntry(Context context) {
        return SharedPrefsManager.getInstance(context)
                .getPreferences(SdkVersionPrefs.getPrefixedName(getUniqueName()));
    }

    /////////////////////////////////////////////////////////
    // Helper Methods
    /////////////////////////////////////////////////////////

    private static boolean save(SharedPrefsManager.PreferenceStore prefs, JsonModel jsonModel,
                                int version, boolean enableCrypt, String key) throws SerializationException {

        int encodingType;
        // When encryption fails the value is stored as Base64 instead; the encoding type saved
        // with it tells decodeJson how to reverse it.
        String jsonString = jsonModel.parseToJSON().toString();

        if (enableCrypt) {
            try {
                jsonString = StringCipher.encrypt(jsonString);
                encodingType = ENCODING_TYPE_CRYPTOGRAPHY;
            } catch (Exception ex) {
                jsonString = Base64Codec.encode(jsonString);
                encodingType = ENCODING_TYPE_BASE_64;
            }
        } else {
            encodingType = ENCODING_TYPE_NONE;
        }

        // The encoding flag keeps the value that was requested, so an entry that fell back to
        // Base64 still reads as encoded and is decoded by its type.
        return prefs.putString(key, jsonString)
                .putLong(createKey(key, KEY_SAVE_TIMESTAMP), System.currentTimeMillis())
                .putInt(KEY_VERSION, version)
                .putBoolean(KEY_ENCODING_ENABLED, enableCrypt)
                .putInt(KEY_ENCODING_TYPE, encodingType)
                .commit();
    }

    private static String createKey(String key, String value) {
        return key + value;
    }

    private static boolean restore(SharedPrefsManager.PreferenceStore prefs, JsonModel jsonModel,
                                   int version, long validateTime, String key) throws GeneralSecurityException,
            JSONException, SerializationException {

        if (!prefs.contains(key) || !prefs.contains(KEY_VERSION) || !prefs.contains(KEY_ENCODING_ENABLED)) {
            throw new SerializationException("The saved model must contain \"version\", \"cryptography_enabled\" and the json \"object\"");
        }

        if (version != prefs.getIntOrDefault(KEY_VERSION, 0)) {
            throw new SerializationException("The saved model and the current model has different versions.");
        }

        // This can clear the whole store, after which the read below finds no JSON and the restore
        // returns false.
        deleteExpiredEntry(prefs, key, validateTime);

        String jsonString = prefs.getStringOrDefault(key, null);

        if (jsonString == null) {
            return false;
        }

        if (prefs.getBooleanOrDefault(KEY_ENCODING_ENABLED, false)) {
            jsonString = decodeJson(prefs, jsonString);
        }

        jsonModel.parseFromJSON(new JSONObject(jsonString));
        return true;
    }

    private static String decodeJson(SharedPrefsManager.PreferenceStore prefs, String jsonString) throws GeneralSecurityException {
        // Older entries without an encoding type are taken as encrypted. A type of none, or an
        // unknown one, returns the string unchanged.
        int encodingType = prefs.getIntOrDefault(KEY_ENCODING_TYPE, ENCODING_TYPE_CRYPTOGRAPHY);
        switch (encodingType) {
            case ENCODING_TYPE_CRYPTOGRAPHY:
                jsonString = StringCipher.decrypt(jsonString);
                break;
            case ENCODING_TYPE_BASE_64:
                jsonString = Base64Codec.decode(jsonString);
                break;
        }
        return jsonString;
    }

    private static void deleteExpiredEntry(SharedPrefsManager.PreferenceStore prefs, String key, long validateTime) {
        long lastEntryTime = prefs.getLongOrDefault(createKey(key, KEY_SAVE_TIMESTAMP), 0L);
        // A validity of 0 disables expiry. For example, with a validity of 60000 an entry saved 61
        // seconds ago is removed.
        if (validateTime != 0 && (System.currentTimeMillis() - lastEntryTime) > validateTime) {
            prefs.clear();
        }
    }
}
