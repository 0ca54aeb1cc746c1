/*
 * Immutable value holding a network's signal value and its enabled, scanning and connected flags.
 * equals and hashCode compare all four fields, so instances can be compared to detect a change or
 * used as map keys.
 */
package com.nornera.android.location.private_;

public class NetworkStatus
{
    private int signal;
    private boolean enabled;
    private boolean scanning;
    private boolean connected;

    public NetworkStatus(int signal,
                         boolean enabled,
                         boolean scanning,
                         boolean connected)
    {
        this.signal = signal;
        this.enabled = enabled;
        this.scanning = scanning;
        this.connected = connected;
    }

    public int getSignal()
    {
        return signal;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isScanning()
    {
        return scanning;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkStatus that = (NetworkStatus) o;

        if (signal != that.signal) return false;
        if (enabled != that.enabled) return false;
        if (scanning != that.scanning) return false;
        return connected == that.connected;

    }

    @Override
    public int hashCode()
    {
        // Booleans fold in as 1 or 0 with multiplier 31. Example: signal 3 with only enabled set
        // gives ((3*31+1)*31+0)*31+0 = 90334.
        int result = signal;
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (scanning ? 1 : 0);
        result = 31 * result + (connected ? 1 : 0);
        return result;
    }
}
