/*
 * Passes notification-ad broadcasts to the SDK's notification handler.
 */
package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * Receives the broadcasts of notification ads (a request to show one, a tap on one) and hands them
 * to the SDK's notification handler. Declare it in the app's manifest.
 */
@ApiAccess
public class AdReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A broadcast can arrive before any ad code has run in the process, so the SDK is started
        // first; its start registers the components getNotificationManager reads.
        AdErrorReporter.INSTANCE.init(context);
        AdsServiceLocator.getNotificationManager().handleIntent(context, intent);
    }
}
