/*
 * Callback base class for AdManager events; every method is an empty default, so subclasses
 * override only what they need.
 */
package com.nornera.android.ads;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class AdManagerListener
{
    public void onAdViewReady(AdManager adManager)
    {
        // do nothing
    }

    public void onAdError(AdManager adManager, AdError error)
    {
        // do nothing
    }

    public void onAdLeftApplication(AdManager adManager)
    {
        // do nothing
    }
}
