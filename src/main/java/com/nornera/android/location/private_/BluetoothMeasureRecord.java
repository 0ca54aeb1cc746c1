/*
 * Mirrors one Bluetooth scan result, its MAC address and RSSI, as a JsonModel and rebuilds a
 * BluetoothScanResult from those two values.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

public class BluetoothMeasureRecord
        extends JsonModel
{
    @JsonField(name = "mac_address")
    private String macAddress;

    @JsonField(name = "rssi")
    private int rssi;

    public BluetoothMeasureRecord() {
    }

    public BluetoothMeasureRecord(@NonNull BluetoothScanResult btMeasure)
    {
        macAddress = btMeasure.getMacAddress();
        rssi = btMeasure.getRssi();
    }

    @NonNull
    public BluetoothScanResult toMeasure()
    {
        // Builds a new result on each call; an unfilled record gives a null address and RSSI 0.
        return new BluetoothScanResult(macAddress, rssi);
    }
}
