/*
 * Persists the limited mode flag as a boolean in a named shared preferences store, obtained
 * through SharedPrefsManager for the context set on CoreContext.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.SharedPrefsManager;

public class LimitedModeStorage
{

    private static final String logTag = LogTags.getTag(LimitedModeStorage.class);

    private static final String PREFS_ID = "com.nornera.android.location.privacy.LimitedModeManager";

    private static final String KEY_LIMITED_MODE = "limited_mode";

    private Logger logger;

    protected LimitedModeStorage(Context context)
    {
        CoreContext.setContext(context);
        logger = SdkComponents.getLogger();
    }

    protected void setLimitedMode(boolean limitedMode)
    {
        getPreferences().putBoolean(KEY_LIMITED_MODE, limitedMode).commit();
    }

    protected boolean isLimitedMode()
    {
        // Returns false when nothing was stored yet, so limited mode starts off until a lookup
        // sets it.
        return getPreferences().getBooleanOrDefault(KEY_LIMITED_MODE, false);
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getPreferences()
    {
        try
        {
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(PREFS_ID);
        } catch (IllegalArgumentException exception)
        {
            // An IllegalArgumentException is logged without rethrowing and the same lookup is
            // tried once more; an exception from the second try propagates to the caller.
            logger.logError(logTag, exception, LogCategory.mainStage, false);
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences(PREFS_ID);
        }
    }

}
