package com.nornera.android.core.network;

/**
 * Interface for all kinds of service that needs to be available
 */
public interface DependencyService
{
}
