/*
 * Lazily creates one AuthenticationIdStore and hands it out as the AppState that holds the ads
 * key.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.private_.AuthenticationIdStore;
import com.nornera.android.core.network.AppState;

/**
 * Holds the app's ads key, stored under "AdsAuthenticationId".
 */
public final class ClientIdProvider
{
    private static AppState instance;

    private ClientIdProvider()
    {
    }

    /**
     * Synchronized, so concurrent first calls still create only one store; the first call's
     * context builds it, and later contexts are ignored.
     */
    public static synchronized AppState getClientId(Context context)
    {
        if (instance == null)
        {
            instance = new AuthenticationIdStore(context);
        }
        return instance;
    }

    /**
     * A null key keeps the stored one.
     */
    public static synchronized void setAdsKey(Context context, String adsKey)
    {
        getClientId(context).updateAppId(context, adsKey);
    }
}
