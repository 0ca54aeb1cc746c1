package com.nornera.android.location.private_;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.alarms.LocationAlarms;

import java.util.Arrays;
import java.util.List;

/**
 * LocationManager-backed provider. Every call checks the manager for null first, since
 * getSystemService may return none.
 */
public class SystemLocationProvider implements LocationProvider
{

    // /////////////////////////////////////////////////////////////////////////
    // Fields
    // /////////////////////////////////////////////////////////////////////////

    private static final String TAG = LogTags.getTag(SystemLocationProvider.class);
    /**
     * GPS and passive need fine location permission. Any other provider, such as network, instead
     * requires fine or coarse location permission.
     */
    private static final List<String> PROVIDERS = Arrays.asList(LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER);

    private LocationManager locationManager;
    private int mode;

    public SystemLocationProvider(Context context)
    {
        CoreContext.setContext(context);
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mode = 0;
    }

    @Override
    public boolean isAvailable()
    {
        return locationManager != null;
    }

    /**
     * Requests location updates from the given provider when it is enabled.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void requestLocationUpdates(String provider, long minTimeInMillis, float minDistance, LocationListener listener, Looper looper)
    {
        if (locationManager == null || !isProviderEnabled(provider))
        {
            return;
        }
        locationManager.requestLocationUpdates(provider, minTimeInMillis, minDistance, listener, looper);
    }

    /**
     * Register for a single location update made by the given provider
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean requestSingleUpdate(String provider, LocationListener listener, Looper looper)
    {
        boolean processed;

        if (locationManager != null && isProviderEnabled(provider))
        {
            // When this is true, the listener and looper are not used; an alarm for the provider
            // is scheduled instead. The method still returns true.
            if (shouldUseFallbackUpdates())
            {
                LocationAlarms.scheduleAlarm(CoreContext.getContext(), provider);
            }
            else
            {
                locationManager.requestSingleUpdate(provider, listener, looper);
            }

            processed = true;
        }
        else
        {
            processed = false;
        }

        return processed;
    }

    /**
     * Register for a single location update made by the given provider.
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean requestSingleUpdateIntent(String provider, PendingIntent intent)
    {
        boolean processed;
        if (locationManager != null && isProviderEnabled(provider))
        {
            locationManager.requestSingleUpdate(provider, intent);
            processed = true;
        }
        else
        {
            processed = false;
        }

        return processed;
    }

    /**
     * Removes location change updates for the given listener
     */
    @SuppressLint("MissingPermission")
    @Override
    public void removeLocationUpdates(LocationListener listener)
    {
        // Removal runs whether or not location services are on, so listeners never stay
        // registered.
        if (locationManager != null)
        {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Gets the last known location obtained from the provider
     */
    @SuppressLint("MissingPermission")
    @Override
    public Location getLastKnownLocation(String provider)
    {
        if (locationManager != null && isProviderEnabled(provider))
        {
            try
            {
                // A NullPointerException from the manager is swallowed, so callers get null as
                // they do when the provider is disabled.
                return locationManager.getLastKnownLocation(provider);
            }
            catch (NullPointerException ex)
            {
                //no-op
            }
        }
        return null;
    }

    /**
     * Checks if there is a provider enabled
     */
    @Override
    public boolean isAnyProviderEnabled()
    {
        // Checks only GPS and network, so a device with only passive usable reports false.
        return locationManager != null && (isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Check if the Location Provider is enabled for use
     */
    @Override
    public boolean isProviderEnabled(String provider)
    {
        return locationManager != null && (PROVIDERS.contains(provider) ? isFineLocationPermitted() && locationManager.isProviderEnabled(provider) : isLocationPermitted() && locationManager.isProviderEnabled(provider));
    }

    /**
     * Set the current Location Provider mode.
     */
    @Override
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Check if fine or coarse location permission is enabled.
     *
     * @return true if fine or coarse location permission is enabled.
     */
    private boolean isLocationPermitted()
    {
        return PermissionChecker.hasLocationPermission(CoreContext.getContext());
    }

    /**
     * Check is fine location permission is enabled.
     *
     * @return true if fine location permission is enabled.
     */
    private boolean isFineLocationPermitted()
    {
        return Validator.isPermissionEnabled(CoreContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Whether single updates go through the location alarm instead of the location manager.
     *
     * @return true on Android 8.0 and above when foreground scan is enabled
     * (or no scan config is known) and the mode is 1.
     */
    private boolean shouldUseFallbackUpdates()
    {
        ScanConfig scanConfig = SdkComponents.getLocationSettingsInstance().getScanConfig();
        // A missing scan config counts as foreground scan enabled.
        boolean isForegroundScanEnabled = scanConfig != null ? scanConfig.isForegroundScanEnabled() : true;

        // Requires API 26+, foreground scan allowed and mode 1. The constructor starts mode at 0,
        // so the alarm path stays off until setMode(1).
        return Validator.isAboveOrEqualsAndroid26() &&
                isForegroundScanEnabled &&
                mode == 1;
    }
}
