/*
 * Packs Wi-Fi status into one int plus a background-scan flag. In the int, -1 means unavailable, 1
 * means enabled, and any other value means available but off. equals and hashCode use both the int
 * and the flag.
 */
package com.nornera.android.location.private_;

public class WifiState
{

    private int state;

    private boolean backgroundScan;

    public WifiState(int state, boolean backgroundScan)
    {
        this.state = state;
        this.backgroundScan = backgroundScan;
    }

    public boolean isAvailable()
    {
        // Example: state 0 is available but not enabled, while state -1 fails both checks.
        return state != -1;
    }

    public boolean isEnabled()
    {
        return state == 1;
    }

    public boolean isBackgroundScanEnabled()
    {
        return backgroundScan;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WifiState wifiState = (WifiState) o;

        if (state != wifiState.state) return false;
        return backgroundScan == wifiState.backgroundScan;

    }

    @Override
    public int hashCode()
    {
        int result = state;
        result = 31 * result + (backgroundScan ? 1 : 0);
        return result;
    }
}
