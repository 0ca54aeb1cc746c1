/*
 * Supplies the AppState that AuthenticationProvider hands out, built with or without a location
 * key and reporting a fixed unique name.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.network.AppState;

public class LocationAuthentication extends AppState {

    public LocationAuthentication(Context context, String locationKey) {
        super(context, locationKey);
    }

    public LocationAuthentication(Context context) {
        super(context);
    }

    @Override
    public String getUniqueName() {
        return "LocationAuthenticationId";
    }

}
