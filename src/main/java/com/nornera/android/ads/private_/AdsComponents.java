package com.nornera.android.ads.private_;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.notification.NotificationHandler;
import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DependencyService;

/**
 * Holds the services the ads SDK needs in order for everything to work.
 */
public interface AdsComponents extends DependencyService
{

    CoreComponent getCoreComponents();

    AdEventListener getAdEventListener();

    AdContentProvider getAdsConfigManager();

    NotificationHandler getNotificationManager();

    AdsCore getAdsCore();

    AdsRequester getRequester();
}
