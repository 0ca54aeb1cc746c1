/*
 * Persists the last app session, the last screen session and a first-opening flag in one
 * preference store, storing sessions as JSON through UserSessionAdapter. The constructor only
 * records the context in CoreContext. Every call looks the store up again through getStorage, so
 * an instance holds no state of its own. Each write ends with commit().
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;

/** Local db management for user sessions */
public class UserSessionDatabase
{

    private static final String TAG = LogTags.getTag(UserSessionDatabase.class);

    /**
     * The user and screen sessions use separate keys, so saving one never replaces the other.
     */
    private static final String KEY_LAST_USER_SESSION = "KEY_LAST_USER_SESSION";

    private static final String KEY_FIRST_OPENING_REGISTERED = "KEY_FIRST_OPENING_REGISTERED";

    private static final String KEY_LAST_SCREEN_SESSION = "KEY_LAST_SCREEN_SESSION";

    public UserSessionDatabase(Context context)
    {
        CoreContext.setContext(context);
    }

    public UserSession getLastUserSession()
    {
        try
        {
            // Returns null both when nothing is stored and when the stored text fails to parse. In
            // the second case the bad entry is removed, so later reads do not hit the same error.
            String lastSession = getStorage().getString(KEY_LAST_USER_SESSION);
            if (lastSession != null)
            {
                return UserSessionAdapter.deserialize(lastSession);
            }
        }
        catch (SerializationException e)
        {
            // Remove stored session with error
            clearLastUserSession();
        }
        return null;
    }

    public void saveUserSession(UserSession session)
    {
        // A null session is ignored and leaves any stored session in place. If serialization
        // fails, the previous value also stays.
        if (session != null)
        {
            try
            {
                String serialized = UserSessionAdapter.serialize(session);
                getStorage().putString(KEY_LAST_USER_SESSION, serialized)
                        .commit();
            }
            catch (SerializationException e)
            {
                // Nothing to do
            }
        }
    }

    public void clearLastUserSession()
    {
        getStorage().remove(KEY_LAST_USER_SESSION)
                .commit();
    }

    public UserSession getLastScreenSession()
    {
        try
        {
            // Follows the same rule as getLastUserSession, with the screen-session key: null when
            // absent, and a failing entry is removed.
            String lastSession = getStorage().getString(KEY_LAST_SCREEN_SESSION);
            if (lastSession != null)
            {
                return UserSessionAdapter.deserialize(lastSession);
            }
        }
        catch (SerializationException e)
        {
            // Remove stored session with error
            clearLastScreenSession();
        }
        return null;
    }

    public void saveScreenSession(UserSession session)
    {
        // As with saveUserSession, a null session or a serialization failure leaves the stored
        // screen session untouched.
        if (session != null)
        {
            try
            {
                String serialized = UserSessionAdapter.serialize(session);
                getStorage().putString(KEY_LAST_SCREEN_SESSION, serialized)
                        .commit();
            }
            catch (SerializationException e)
            {
                // Nothing to do
            }
        }
    }

    public void clearLastScreenSession()
    {
        getStorage().remove(KEY_LAST_SCREEN_SESSION)
                .commit();
    }

    public boolean isFirstOpeningRegistered()
    {
        return getStorage().getBoolean(KEY_FIRST_OPENING_REGISTERED);
    }

    public void setFirstOpeningRegistered(boolean firstOpeningRegistered)
    {
        getStorage().putBoolean(KEY_FIRST_OPENING_REGISTERED, firstOpeningRegistered)
                .commit();
    }

    /**
     * Depends on the context recorded in CoreContext by the constructor. The store name fixes
     * where the data lives, so changing it would leave previously saved sessions and the flag out
     * of reach.
     */
    private SharedPrefsManager.PreferenceStore getStorage()
    {
        return SharedPrefsManager.getInstance(CoreContext.getContext())
                .getPreferences("com.nornera.android.location.usersession.data.local.UserSessionDb");
    }
}
