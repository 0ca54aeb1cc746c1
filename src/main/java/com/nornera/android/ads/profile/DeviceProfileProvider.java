package com.nornera.android.ads.profile;

import com.nornera.android.core.profile.Profile;

/**
 * Gives the device profile sent with ad requests and analytics events.
 */
public interface DeviceProfileProvider
{
    Profile getProfile();
}
