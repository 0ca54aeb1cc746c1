package com.nornera.android.ads.private_;

import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.RequestCallback;
import com.nornera.android.ads.private_.ViewabilityConfig;

/**
 * Source of ad content that also reports whether it is ready to be used.
 */
public interface AdContentProvider extends RequestCallback {

    ConfigSnapshot getAdView();

    ViewabilityConfig getAdContent();

    boolean isReady();
}
