/*
 * Serialises a MobileNetworkScan as a list of CellInfoRecord plus a timestamp, and rebuilds the
 * scan by converting each cell in turn.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

import java.util.ArrayList;
import java.util.Collection;

public class MobileNetworkScanRecord
        extends JsonModel
{
    @JsonField (name = "network_info")
    private Collection<CellInfoRecord> networkInfo;

    @JsonField (name = "ts")
    private long timestamp;

    public MobileNetworkScanRecord()
    {
    }

    public MobileNetworkScanRecord(@NonNull MobileNetworkScan mobileNetworkScan)
    {
        networkInfo = new ArrayList<CellInfoRecord>();
        for (CellTowerInfo cellInfo : mobileNetworkScan.getMobileNetworkInfo())
        {
            // Null cells are dropped, so the stored list can be shorter than the scan's.
            if(cellInfo != null) {
                networkInfo.add(new CellInfoRecord(cellInfo));
            }
        }

        timestamp = mobileNetworkScan.getTimestamp();
    }

    @NonNull
    public MobileNetworkScan toMobileNetworkScan()
    {
        // An unset list is treated as empty, giving a scan with no cells rather than a
        // NullPointerException in the loop below.
        if(networkInfo == null)
        {
            networkInfo = new ArrayList<CellInfoRecord>();
        }

        Collection<CellTowerInfo> cellInfoCollection = new ArrayList<CellTowerInfo>();
        for(CellInfoRecord cellInfoRecord : networkInfo)
        {
            cellInfoCollection.add(cellInfoRecord.toCellInfo());
        }

        // Cells keep the order of the stored list.
        return new MobileNetworkScan(cellInfoCollection, timestamp);
    }
}
