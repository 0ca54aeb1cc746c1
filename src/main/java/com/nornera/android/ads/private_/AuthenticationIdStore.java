/*
 * App-state store identified by its own unique name, built with or without an app token, which is
 * passed straight to AppState.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.network.AppState;

public class AuthenticationIdStore extends AppState{

    public AuthenticationIdStore(Context context, String appToken) {
        super(context, appToken);
    }

    @Override
    public String getUniqueName() {
        return "AdsAuthenticationId";
    }

    public AuthenticationIdStore(Context ctx)
    {
        super(ctx);
    }
}
