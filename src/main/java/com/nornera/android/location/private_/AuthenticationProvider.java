/*
 * Holds one process-wide AppState for location authentication and creates a default
 * LocationAuthentication on first use. getInstance checks twice, outside and then inside the class
 * lock, so concurrent first calls build a single instance. setInstance and initWithKey replace it
 * under the same lock.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.AppState;

public class AuthenticationProvider {

    private static AppState instance;

    public static AppState getInstance(Context context) {

        if (instance == null) {
            synchronized (AuthenticationProvider.class) {
                if (instance == null) {
                    instance = new LocationAuthentication(context);
                }
            }
        }

        return instance;

    }

    public static void setInstance(AppState state) {

        synchronized (AuthenticationProvider.class) {
            instance = state;
        }

    }

    public static void initWithKey(Context context, String locationKey) {
        synchronized (AuthenticationProvider.class) {
            instance = new LocationAuthentication(context, locationKey);
        }
    }

    @Nullable
    public static String getAuthenticationId(Context context) {

        // getInstance creates a default instance if none exists yet, so this call always has a
        // provider to ask.
        String appId = getInstance(context).getAppId();

        // A missing app id comes back as an empty string rather than null.
        if (appId == null) {
            return "";
        }

        return appId;

    }

}
