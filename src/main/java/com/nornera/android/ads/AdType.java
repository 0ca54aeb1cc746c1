/*
 * Lists the ad kinds with their unit type and size in dp; getSize turns them into a Size, working
 * out the screen width for the smart banner.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.Size;

/**
 * The kinds of ad an AdManager requests, with their ad unit type and size (dp).
 */
@ApiAccess
public enum AdType
{
    BANNER("banner", 320, 50),
    LARGE_BANNER("banner", 320, 100),
    MEDIUM_RECTANGLE("banner", 300, 250),
    /** A banner as wide as the screen. */
    SMART_BANNER("banner", -1, 50),
    /**
     * Native ads carry no fixed size, so getSize gives 0 by 0 for them.
     */
    NATIVE("native", 0, 0);

    private final String adUnitType;
    private final int width;
    private final int height;

    AdType(String adUnitType, int width, int height)
    {
        this.adUnitType = adUnitType;
        this.width = width;
        this.height = height;
    }

    public String getAdUnitType()
    {
        return adUnitType;
    }

    public Size getSize(Context context)
    {
        // A negative width means the screen width: pixels divided by density give dp, so 1080 px
        // at density 3.0 gives 360 by 50.
        if (width < 0)
        {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new Size(metrics.widthPixels / metrics.density, height);
        }
        return new Size(width, height);
    }

    public boolean isNative()
    {
        return "native".equals(adUnitType);
    }

    public boolean isDisplay()
    {
        return "banner".equals(adUnitType);
    }
}
