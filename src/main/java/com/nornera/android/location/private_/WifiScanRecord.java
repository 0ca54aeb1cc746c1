/*
 * Serialises a WifiScan as a JsonModel holding its access-point measures as WifiAccessPoint
 * entries, the timestamp, the optional connection details and the 5 GHz support flag. toWifiScan
 * turns each entry back into an AccessPointMeasure with build() and reassembles the scan through
 * its builder.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;

import java.util.ArrayList;
import java.util.Collection;

public class WifiScanRecord
        extends JsonModel
{
    @JsonField(name = "ap_measures")
    private Collection<WifiAccessPoint> apMeasures;

    @JsonField(name = "ts")
    private long timestamp;

    @JsonField(name = "connected_info")
    private ConnectedWifiRecord connectedInfo;

    @JsonField(name = "five_ghz_band_supported")
    private Boolean fiveGhzBandSupported;

    public WifiScanRecord()
    {
    }

    public WifiScanRecord(@NonNull WifiScan wifiScan)
    {
        apMeasures = new ArrayList<WifiAccessPoint>();
        for (AccessPointMeasure wifiApMeasure : wifiScan.getAccessPointMeasures())
        {
            // Null measures are skipped, so the stored list can be shorter than the scan's.
            if (wifiApMeasure != null)
            {
                apMeasures.add(new WifiAccessPoint(wifiApMeasure));
            }
        }

        timestamp = wifiScan.getTimestamp();

        WifiConnectionInfo wifiConnectionInfo = wifiScan.getConnectedInfo();
        if (wifiConnectionInfo != null)
        {
            connectedInfo = new ConnectedWifiRecord(wifiConnectionInfo);
        }

        // Held as a Boolean, so null passes through to the builder unchanged.
        fiveGhzBandSupported = wifiScan.getFiveGHzBandSupported();
    }

    @NonNull
    public WifiScan toWifiScan()
    {
        // An unset list becomes empty, producing a scan without measures instead of failing in the
        // loop.
        if(apMeasures == null)
        {
            apMeasures = new ArrayList<WifiAccessPoint>();
        }

        Collection<AccessPointMeasure> wifiApMeasureCollection = new ArrayList<AccessPointMeasure>();
        for (WifiAccessPoint apMeasureRecord : apMeasures)
        {
            wifiApMeasureCollection.add(apMeasureRecord.build());
        }

        // Stays null when no connection was recorded, and reaches the builder as null.
        WifiConnectionInfo wifiConnectionInfo = null;
        if (connectedInfo != null)
        {
            wifiConnectionInfo = connectedInfo.toWifiConnectionInfo();
        }

        return new WifiScan.WifiScanBuilder()
                .setAccessPointMeasures(wifiApMeasureCollection)
                .setConnectedInfo(wifiConnectionInfo)
                .setTimestamp(timestamp)
                .setFiveGHzBandSupported(fiveGhzBandSupported)
                .build();
    }
}
