package com.nornera.android.core.util;

/**
 * Marks the factories registered in ObjectFactory.
 */
public interface Factory
{
}
