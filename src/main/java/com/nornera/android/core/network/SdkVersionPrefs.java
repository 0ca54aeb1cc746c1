/*
 * Stores an SDK version number in a shared preference store whose name is a fixed prefix plus a
 * suffix. setSdkVersion writes the value only when isPersistenceEnabled, which clears that store,
 * reports success.
 */
package com.nornera.android.core.network;

import android.annotation.SuppressLint;
import android.content.Context;

public final class SdkVersionPrefs {


    private static final String PREFIX = "com.nornera.";
    private static final String SDK_VERSION_KEY = "sdk_version";

    /**
     * PREFIX is a compile-time constant, so it is already set when this initialiser runs, and the
     * store name becomes the prefix followed by persistentModel.
     */
    private static final String PERSISTENT_MODEL_KEY = getPrefixedName("persistentModel");

    /**
     * PersistentJsonModel also calls this, so its store names carry the same prefix.
     */
    static String getPrefixedName(String name) {
        return prefixName(name);
    }
    @SuppressLint("CommitPrefEdits")
    public synchronized static void setSdkVersion(Context context, int version) {
        if (isPersistenceEnabled(context)) {
            getPrefs(context)
                    .putInt(SDK_VERSION_KEY, version)
                    .commit();
        }
    }

    private static boolean isPersistenceEnabled(Context context) {
        // Returns whatever clear returns, so checking whether persistence is enabled also clears
        // the store first.
        return getPrefs(context).clear();
    }

    private static String prefixName(String name) {
        return PREFIX + name;
    }

    private static SharedPrefsManager.PreferenceStore getPrefs(Context context) {
        return SharedPrefsManager.getInstance(context).getPreferences(PERSISTENT_MODEL_KEY);
    }

}
