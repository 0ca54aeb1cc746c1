/*
 * Checks seven conditions that the engagement features depend on, on every call, and reports them
 * as Requirement values in a fixed order. System services are looked up once in the constructor.
 * Permission checks read the context that the constructor stores in CoreContext. The push
 * provider, user and privacy consent are read fresh from the engage state and options each time.
 */
package com.nornera.android.engagement.private_;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.util.Validator;
import com.nornera.android.engagement.InLocoEngagementOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The requirements checker is responsible to verify if the required conditions are satisfied for the desired functionality to occur.
 * After verification all requirements will given either TRUE if satisfied or FALSE otherwise.
 */
public class RequirementsChecker implements RequirementsProvider {


    /**
     * Any of these system services may be null; each check below treats a null service as not
     * satisfied.
     */
    private WifiManager wifiManager;
    private LocationManager locationManager;
    private ConnectivityManager connectivityManager;
    private EngageState pushState;

    public RequirementsChecker( Context context, EngageState pushState )
    {
        // Stores the context globally in CoreContext; the permission and consent checks below read
        // it from there instead of keeping their own copy.
        CoreContext.setContext(context);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.pushState = pushState;
    }

    /**
     * Type numbers follow RequirementStrings: 3 Wi-Fi, 2 location, 1 internet, 4 location
     * permission, 5 push provider, 6 privacy consent, 7 engage user; this order becomes the row
     * order of the diagnostics table.
     */
    @Override public List<Requirement> getRequirements()
    {
        List<Requirement> requirements = new ArrayList<>();
        requirements.add(new Requirement(3, isWifiAvailable()));
        requirements.add(new Requirement(2, isLocationAvailable()));
        requirements.add(new Requirement(1, isNetworkAvailable()));
        requirements.add(new Requirement(4, hasLocationPermission()));
        requirements.add(new Requirement(5, isPushProviderSet()));
        requirements.add(new Requirement(6, hasPrivacyConsent()));
        requirements.add(new Requirement(7, isEngageUserSet()));
        return requirements;
    }

    /**
     * Because of short-circuiting, isScanAlwaysAvailable is only called once the Wi-Fi state
     * permission and the API level check have both passed.
     */
    @SuppressLint("MissingPermission")
    private boolean isWifiAvailable()
    {
        //        Wi-Fi counts as available when it is enabled or when scanning is always available (Android 18+)

        return wifiManager != null &&
            (wifiManager.isWifiEnabled()
                || (Validator.isPermissionEnabled(CoreContext.getContext(),
                Manifest.permission.ACCESS_WIFI_STATE)
                && Validator.isAboveOrEqualsToAndroid18() && wifiManager.isScanAlwaysAvailable()));
    }

    /**
     * The GPS path needs fine location permission, while the network path accepts fine or coarse;
     * with only coarse permission, GPS on and the network provider off, location counts as
     * unavailable.
     */
    private boolean isLocationAvailable()
    {
        boolean locationServiceAvailable = locationManager!=null;

        boolean gpsAvailable = locationServiceAvailable
            && Validator.isPermissionEnabled(CoreContext.getContext(),
            Manifest.permission.ACCESS_FINE_LOCATION)
            && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean wifiLocationAvailable = locationServiceAvailable
            && hasLocationPermission()
            && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsAvailable || wifiLocationAvailable;
    }

    private boolean isNetworkAvailable()
    {
        // A network that is still connecting counts as available; with no active network info the
        // result is false.
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    private boolean hasLocationPermission()
    {
        boolean hasFineLocationPermission = Validator.isPermissionEnabled(CoreContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasCoarseLocationPermission = Validator.isPermissionEnabled(CoreContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return hasFineLocationPermission || hasCoarseLocationPermission;
    }

    private boolean hasPrivacyConsent() {
        return InLocoEngagementOptions.getInstance(CoreContext.getContext()).hasGivenPrivacyConsent();
    }

    private boolean isPushProviderSet() {
        return pushState.getPushProvider() != null;
    }

    private boolean isEngageUserSet() {
        return pushState.getUser() != null;
    }
}
