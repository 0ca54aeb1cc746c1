/*
 * Static access point for the location module's components. setComponents registers one
 * LocationComponents under a fixed key in DependencyProvider, and every getter fetches it back by
 * that key. Core services are reached through getCoreConfig, while module parts are read directly
 * from the components. If the lookup returns null, dereferencing it throws a NullPointerException.
 * That exception is caught, and a SafeDefaults object of the requested type is returned with a
 * message that the SDK must be initiated first. setComponents must therefore run before any getter
 * returns the real objects.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DependencyProvider;
import com.nornera.android.core.network.ErrorReporter;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.SafeDefaults;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.geofencing.GeofenceApi;

public class SdkComponents
{

    private static final String TAG = LogTags.getTag(SdkComponents.class);

    public static void setComponents(LocationComponents components)
    {
        // getComponents reads back with this same key string; if the two differ, every getter
        // falls back.
        DependencyProvider.register("LA8RBAKDSD:PAGFMDLQE34", components);
    }

    public static Logger getLogger()
    {
        try
        {
            // The catch takes any NullPointerException raised along this chain, including one from
            // a null core component, not only one from a missing registration.
            return getCoreConfig().getLogger();
        }
        catch (NullPointerException e)
        {
            return getFallback(Logger.class);
        }
    }

    public static com.nornera.android.core.permissions.PermissionChecker getPermissionManager()
    {
        try
        {
            return getCoreConfig().getPermissions();
        }
        catch (NullPointerException e)
        {
            return getFallback(com.nornera.android.core.permissions.PermissionChecker.class);
        }
    }

    public static TimeProvider getTimeProvider()
    {
        try
        {
            return getCoreConfig().getTimeProvider();
        }
        catch (NullPointerException e)
        {
            return getFallback(TimeProvider.class);
        }
    }

    public static ErrorReporter getAlarmScheduler()
    {
        try
        {
            return getCoreConfig().getAlarmReporter();
        }
        catch (NullPointerException e)
        {
            return getFallback(ErrorReporter.class);
        }
    }

    public static ConfigProvider getConfigProvider()
    {
        try
        {
            return getCoreConfig().getConfigProvider();
        }
        catch (NullPointerException e)
        {
            return getFallback(ConfigProvider.class);
        }
    }

    public static SessionManager getSessionManagerInstance()
    {
        try
        {
            // This group skips getCoreConfig and reads the part straight from the registered
            // components, falling back in the same way.
            return getComponents().getSessionManager();
        }
        catch (NullPointerException e)
        {
            return getFallback(SessionManager.class);
        }
    }

    public static LocationTracker getTrackerInstance()
    {
        try
        {
            return getComponents().getTracker();
        }
        catch (NullPointerException e)
        {
            return getFallback(LocationTracker.class);
        }
    }

    public static LocationSettings getLocationSettingsInstance()
    {
        try
        {
            return getComponents().getLocationSettings();
        }
        catch (NullPointerException e)
        {
            return getFallback(LocationSettings.class);
        }
    }

    public static ActivityDetector getActivityDetectorInstance()
    {
        try
        {
            return getComponents().getActivityDetector();
        }
        catch (NullPointerException e)
        {
            return getFallback(ActivityDetector.class);
        }
    }

    public static LocationApi getLocationApiInstance()
    {
        try
        {
            return getComponents().getLocationApi();
        }
        catch (NullPointerException e)
        {
            return getFallback(LocationApi.class);
        }
    }

    public static GeofenceApi getGeofenceApiInstance()
    {
        try
        {
            return getComponents().getGeofenceApi();
        }
        catch (NullPointerException e)
        {
            return getFallback(GeofenceApi.class);
        }
    }

    public static LocationRequester getRequesterInstance()
    {
        try
        {
            return getComponents().getLocationRequester();
        }
        catch (NullPointerException e)
        {
            return getFallback(LocationRequester.class);
        }
    }

    public static TaskScheduler getTaskSchedulerInstance()
    {
        try
        {
            return getComponents().getTaskScheduler();
        }
        catch (NullPointerException e)
        {
            return getFallback(TaskScheduler.class);
        }
    }

    public static LocationProvider getProviderManagerInstance()
    {
        try
        {
            return getComponents().getProviderManager();
        }
        catch (NullPointerException e)
        {
            return getFallback(LocationProvider.class);
        }
    }

    public static DataCollectionStatusManager getDataCollectionStatusManagerInstance()
    {
        try
        {
            return getComponents().getDataCollectionStatusManager();
        }
        catch (NullPointerException e)
        {
            return getFallback(DataCollectionStatusManager.class);
        }
    }

    public static PrivacyEventTracker getPrivacyEventTrackerInstance()
    {
        try
        {
            return getComponents().getPrivacyEventTracker();
        }
        catch (NullPointerException e)
        {
            return getFallback(PrivacyEventTracker.class);
        }
    }

    public static PermissionChecker getPermissionCheckerInstance()
    {
        try
        {
            return getComponents().getPermissionChecker();
        }
        catch (NullPointerException e)
        {
            return getFallback(PermissionChecker.class);
        }
    }

    private static LocationComponents getComponents()
    {
        // The cast assumes that whatever is registered under the key is a LocationComponents. Any
        // other type throws ClassCastException, which no getter catches.
        return (LocationComponents) DependencyProvider.getService("LA8RBAKDSD:PAGFMDLQE34");
    }

    /**
     * The throws clause only names the unchecked exception that the getters catch; it adds no
     * check.
     */
    private static CoreComponent getCoreConfig() throws NullPointerException
    {
        return getComponents().getCoreConfig();
    }

    /**
     * Builds a default object of the requested type, tagged with this class's log tag and the
     * initialization message.
     */
    private static <T> T getFallback(Class<T> clazz)
    {
        return SafeDefaults.create(clazz, TAG, "The SDK must be initiated before calling this method.");
    }

}
