/*
 * Only registers the given Context with CoreContext on construction, so creating an instance makes
 * that Context available to code that reads CoreContext.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;

/**
 * The state the location SDK keeps in its preferences, handed to the analytics tracker through
 * LocationEventLogger.Builder. The tracker's events read no such state, so it holds nothing more.
 */
public class PrefsStateProvider
{

    public PrefsStateProvider(Context context)
    {
        CoreContext.setContext(context);
    }
}
