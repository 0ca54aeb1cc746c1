/*
 * Callback for consent changes; its only argument is the new enabled state.
 */
package com.nornera.android.core.network;

/**
 * Told by {@link ConfigProvider} when the enabled state flips.
 */
public interface ConsentListener
{
    void onConsentChanged(boolean enabled);
}
