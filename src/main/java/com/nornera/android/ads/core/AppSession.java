/*
 * Generates a random UUID once, when the class loads, and exposes it as a constant for the
 * process.
 */
package com.nornera.android.ads.core;

import com.nornera.android.core.util.MiscUtils;

/**
 * The app session: one id for the life of the process.
 */
public final class AppSession
{
    public static final String id = MiscUtils.randomUuid();

    private AppSession()
    {
    }
}
