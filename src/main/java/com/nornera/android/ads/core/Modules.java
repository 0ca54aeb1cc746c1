/*
 * Holds the SDK's module categories as constants for error reporting; the class cannot be
 * instantiated.
 */
package com.nornera.android.ads.core;

/**
 * The modules of the ads SDK. A module that fails for good is disabled.
 */
public final class Modules
{
    /**
     * The ads analytics module: events are recorded and sent while it is enabled.
     */
    public static final AdErrorReporter.Category ADS = new AdErrorReporter.Category("Ads - Analytics");

    private Modules()
    {
    }
}
