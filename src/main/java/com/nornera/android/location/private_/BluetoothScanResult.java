/*
 * Holds one seen device, compared by both address and signal strength. The same device seen at -60
 * and at -70 dBm therefore counts as two different results in a set.
 */
package com.nornera.android.location.private_;

/**
 * One Bluetooth LE device seen by a scan: its MAC address and signal strength (dBm).
 */
public class BluetoothScanResult
{
    private String macAddress;
    private int rssi;

    public BluetoothScanResult(String macAddress, int rssi)
    {
        this.macAddress = macAddress;
        this.rssi = rssi;
    }

    public String getMacAddress()
    {
        return macAddress;
    }

    public int getRssi()
    {
        return rssi;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // BluetoothScanResult.
        if(o == null || getClass() != o.getClass()) return false;

        BluetoothScanResult that = (BluetoothScanResult) o;

        // Compares rssi first and returns early, then compares the addresses null-safely.
        if(rssi != that.rssi) return false;
        return macAddress != null ? macAddress.equals(that.macAddress) : that.macAddress == null;
    }

    @Override
    public int hashCode()
    {
        int result = macAddress != null ? macAddress.hashCode() : 0;
        result = 31 * result + rssi;
        return result;
    }
}
