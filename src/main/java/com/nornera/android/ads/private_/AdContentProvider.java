/*
 * Request callback that also supplies the analytics and viewability configuration and tells
 * whether the user has opted out.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.RequestCallback;
import com.nornera.android.ads.private_.ViewabilityConfig;

public interface AdContentProvider extends RequestCallback {

    ConfigSnapshot getAnalyticsConfig();

    ViewabilityConfig getViewabilityConfig();

    boolean isOptOut();
}
