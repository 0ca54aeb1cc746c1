/*
 * Declares the one service object through which the location module's shared parts are reached:
 * core configuration, tracker, settings, provider, APIs, scheduler, session, privacy and
 * permission helpers. Callers fetch each part from a single registered instance through its getter
 * instead of building it.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DependencyService;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.geofencing.GeofenceApi;

public interface LocationComponents extends DependencyService
{
    CoreComponent getCoreConfig();

    LocationTracker getTracker();

    LocationSettings getLocationSettings();

    ActivityDetector getActivityDetector();

    LocationProvider getProviderManager();

    LocationApi getLocationApi();

    GeofenceApi getGeofenceApi();

    LocationRequester getLocationRequester();

    TaskScheduler getTaskScheduler();

    SessionManager getSessionManager();

    DataCollectionStatusManager getDataCollectionStatusManager();

    PrivacyEventTracker getPrivacyEventTracker();

    PermissionChecker getPermissionChecker();
}
