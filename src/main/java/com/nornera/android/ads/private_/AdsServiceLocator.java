/*
 * Gives static access to the ads services registered under one fixed key in DependencyProvider.
 * Each getter reads the registered AdsComponents, either directly or through its CoreComponent,
 * and returns the matching service. When the lookup yields null, or the core components are null,
 * the resulting NullPointerException is caught. The getter then returns what SafeDefaults.create
 * builds for the requested type, with a message saying the SDK must be initiated first. register
 * must therefore run before the getters can return real services.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.notification.NotificationHandler;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DependencyProvider;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.BitmapCache;
import com.nornera.android.core.util.SafeDefaults;
import com.nornera.android.core.util.ScreenInfo;

/**
 * This represents a Service Locator implementation.
 * <p>
 * To get access to a specific sdk service use the corresponding static method.
 */
public class AdsServiceLocator
{

    private static final String LOG_TAG = LogTags.getTag(AdsServiceLocator.class);


    /**
     * Register the {@link AdsComponents} in DependencyProvider, in order to have access to the
     * SDK services.
     */
    public static void register(AdsComponents service)
    {
        // getComponents reads back this same key, so the two strings must stay identical.
        DependencyProvider.register("K6H24J55:009DNSGAS", service);
    }

    // Core modules

    public static Logger getLogger()
    {
        try
        {
            // A null AdsComponents or a null CoreComponent makes this chain throw
            // NullPointerException, which the catch below turns into the SafeDefaults result; the
            // other core getters follow the same pattern.
            return getCoreComponents().getLogger();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(Logger.class);
        }
    }

    public static PermissionChecker getPermissionManager()
    {
        try
        {
            return getCoreComponents().getPermissions();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(PermissionChecker.class);
        }
    }

    public static TimeProvider getTimeProvider()
    {
        try
        {
            return getCoreComponents().getTimeProvider();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(TimeProvider.class);
        }
    }

    public static BitmapCache getBitmapCache()
    {
        try
        {
            return getCoreComponents().getBitmapCache();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(BitmapCache.class);
        }
    }

    public static ScreenInfo getScreenInfo()
    {
        try
        {
            return getCoreComponents().getScreenInfo();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(ScreenInfo.class);
        }
    }

    public static ConfigProvider getPrivacyConsentStore()
    {
        try
        {
            return getCoreComponents().getConfigProvider();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(ConfigProvider.class);
        }
    }

    // Sdk modules

    public static AdEventListener getAdEventListener()
    {
        try
        {
            // SDK services come straight from AdsComponents, so here the fallback is reached when
            // the registered components are null.
            return getComponents().getAdEventListener();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(AdEventListener.class);
        }
    }

    public static AdContentProvider getAdsConfigManager()
    {
        try
        {
            return getComponents().getAdsConfigManager();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(AdContentProvider.class);
        }
    }

    public static NotificationHandler getNotificationManager()
    {
        try
        {
            return getComponents().getNotificationManager();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(NotificationHandler.class);
        }
    }

    public static AdsCore getAdsCore()
    {
        try
        {
            return getComponents().getAdsCore();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(AdsCore.class);
        }
    }

    public static AdsRequester getRequester()
    {
        try
        {
            return getComponents().getRequester();
        }
        catch (NullPointerException npe)
        {
            return getOrFail(AdsRequester.class);
        }
    }

    // Getters

    private static AdsComponents getComponents()
    {
        // A service of another type stored under this key makes the cast throw ClassCastException,
        // which the getters do not catch.
        return (AdsComponents) DependencyProvider.getService("K6H24J55:009DNSGAS");
    }

    private static CoreComponent getCoreComponents() throws NullPointerException
    {
        // Throws NullPointerException when getComponents returns null; the getters rely on this to
        // reach their fallback.
        return getComponents().getCoreComponents();
    }

    private static <T> T getOrFail(Class<T> clazz)
    {
        // Called only from the getters' catch blocks. SafeDefaults builds the result for each type
        // and receives this class's log tag and the not-initiated message.
        return SafeDefaults.create(clazz, LOG_TAG, "The SDK must be initiated before calling this method.");
    }
}
