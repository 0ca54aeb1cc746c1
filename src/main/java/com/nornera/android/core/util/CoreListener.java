package com.nornera.android.core.util;

/**
 * What an SDK gives the core component to show its UI (the permissions fragment).
 */
public interface CoreListener
{
}
