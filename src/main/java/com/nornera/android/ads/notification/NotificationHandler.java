package com.nornera.android.ads.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Shows notification ads and opens them when tapped.
 */
public interface NotificationHandler
{
    /**
     * Handles an AdReceiver broadcast: ACTION_SHOW requests a notification ad and shows it,
     * ACTION_OPEN opens the ad that was tapped.
     */
    void handleIntent(Context context, Intent intent);
}
