/*
 * Lazily created singleton that keeps the SDK opt-out flag in a shared preference store and sets
 * the global CoreContext when it is first built.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.RuntimeAccess;

import java.util.concurrent.atomic.AtomicReference;

public class ConfigFactory
{
    private static final String OPT_OUT_KEY = "sdk_opt_out";
    @RuntimeAccess
    private static AtomicReference<ConfigFactory> INSTANCE = new AtomicReference<>();

    public static ConfigFactory getInstance(Context context)
    {
        // Only the first caller's context reaches the constructor; later contexts are ignored
        // here, because compareAndSet keeps the existing instance.
        ConfigFactory inst = INSTANCE.get();
        if(inst == null)
        {
            INSTANCE.compareAndSet(null, new ConfigFactory(context));
            inst = INSTANCE.get();
        }
        return inst;
    }

    private ConfigFactory(Context context)
    {
        CoreContext.setContext(context);
    }

    protected boolean isSdkOptedOut()
    {
        // Returns false when the flag has never been written.
        return getPreferences().getBooleanOrDefault(OPT_OUT_KEY, false);
    }

    protected void setSdkOptedOut(boolean optedOut)
    {
        getPreferences().putBoolean(OPT_OUT_KEY, optedOut).commit();
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getPreferences()
    {
        try
        {
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences("com.nornera.android.core.privacy.SdkPrivacyProvider");
        }
        catch (IllegalArgumentException e)
        {
            // retries the same lookup once
            return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences("com.nornera.android.core.privacy.SdkPrivacyProvider");
        }
    }

    @VisibleForTesting
    public static void resetOptOut(Context context)
    {
        // setContext is repeated because getInstance uses the context only when it builds the
        // instance; clear then runs on the same store that holds the opt-out flag.
        ConfigFactory provider = ConfigFactory.getInstance(context);
        CoreContext.setContext(context);
        provider.getPreferences().clear();
    }
}
