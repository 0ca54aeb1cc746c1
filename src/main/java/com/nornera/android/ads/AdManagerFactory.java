/*
 * Builds AdManager instances for native ads. Each shorter overload fills the missing listener or
 * viewability monitor with null and delegates to the four-argument version. That version wraps the
 * view binder in a fresh NativeAdBuilder and passes it to the AdManager constructor along with the
 * ad type, monitor and listener.
 */
package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeAdBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.AdViewabilityMonitor;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class AdManagerFactory
{
    public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType)
    {
        return createNativeAdManager(nativeViewBinder, adType, null, null);
    }

    public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType, AdViewabilityMonitor adViewabilityMonitor)
    {
        return createNativeAdManager(nativeViewBinder, adType, null, adViewabilityMonitor);
    }

    public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType, AdManagerListener adManagerListener)
    {
        return createNativeAdManager(nativeViewBinder, adType, adManagerListener, null);
    }

    /**
     * The AdManager constructor takes the monitor before the listener, the reverse of this
     * method's parameter order.
     */
    public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder, AdType adType, AdManagerListener adManagerListener,
                                                  AdViewabilityMonitor adViewabilityMonitor)
    {
        final NativeAdBuilder nativeAd = new NativeAdBuilder().setViewBinder(nativeViewBinder);
        return new AdManager(nativeAd, adType, adViewabilityMonitor, adManagerListener);
    }
}
