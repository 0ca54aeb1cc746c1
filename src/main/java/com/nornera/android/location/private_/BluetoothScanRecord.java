/*
 * Converts a BluetoothScan into a JsonModel holding a list of BluetoothMeasureRecord plus the scan
 * timestamp, and converts it back. Each direction builds a new list, so the record and the scan
 * share no collection.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

import java.util.ArrayList;
import java.util.Collection;

public class BluetoothScanRecord
        extends JsonModel
{

    @JsonField (name = "bt_results")
    private Collection<BluetoothMeasureRecord> btResults;

    @JsonField (name = "bt_ts")
    private long btTimestamp;

    public BluetoothScanRecord()
    {
    }

    public BluetoothScanRecord(@NonNull BluetoothScan btScan)
    {
        btResults = new ArrayList<BluetoothMeasureRecord>();

        for(BluetoothScanResult btMeasure : btScan.getBluetoothScanResults())
        {
            // Null entries are dropped, so a scan of three results with one null stores two.
            if (btMeasure != null)
            {
                btResults.add(new BluetoothMeasureRecord(btMeasure));
            }
        }

        btTimestamp = btScan.getTimestamp();
    }

    @NonNull
    public BluetoothScan toBluetoothScan()
    {
        // A list never set, as after the empty constructor, is replaced by an empty one, giving a
        // scan with no results rather than a NullPointerException in the loop.
        if (btResults == null)
        {
            btResults = new ArrayList<BluetoothMeasureRecord>();
        }

        Collection<BluetoothScanResult> bluetoothMeasureList = new ArrayList<BluetoothScanResult>();
        for(BluetoothMeasureRecord bluetoothMeasureRecord : btResults)
        {
            bluetoothMeasureList.add(bluetoothMeasureRecord.toMeasure());
        }

        return new BluetoothScan(bluetoothMeasureList, btTimestamp);
    }
}
