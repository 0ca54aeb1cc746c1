/*
 * Converts a whole LocationEvent to and from a JsonModel whose collections hold this package's
 * per-scan record types. That covers its Wi-Fi, GPS, mobile network and Bluetooth scan lists, its
 * metadata set and its event fields. The LocationEvent constructor maps each element through its
 * record class, and toLocationEvent walks the same collections the other way and rebuilds the
 * event through its builder. A record can also be filled straight from a JSONObject.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LocationEventRecord
        extends JsonModel
{
    @JsonField(name = "wifi_scans")
    @NonNull
    private List<WifiScanRecord> wifiScans;

    @JsonField(name = "gps_scans")
    @NonNull
    private List<GpsScanRecord> gpsScans;

    @JsonField(name = "mobile_network_scans")
    private List<MobileNetworkScanRecord> mobileNetworkScans;

    @JsonField(name = "bt_scans")
    @NonNull
    private List<BluetoothScanRecord> btScans;

    @JsonField(name = "metadata")
    private Set<MetadataRecord> metadata;

    @JsonField(name = "time_zone")
    private String timeZone;

    @JsonField(name = "event_type")
    private String eventType;

    @JsonField(name = "event_ts")
    private long eventTimestamp;

    @JsonField(name = "detection_ts")
    private long detectionTimestamp;

    @JsonField(name = "visit_id")
    private String visitId;

    /**
     * Starts every collection empty, because toLocationEvent iterates all five without null checks
     * and must also work on a record that was never filled.
     */
    public LocationEventRecord()
    {
        wifiScans = new ArrayList<WifiScanRecord>();

        gpsScans = new ArrayList<GpsScanRecord>();

        mobileNetworkScans = new ArrayList<MobileNetworkScanRecord>();

        btScans = new ArrayList<BluetoothScanRecord>();

        metadata = new HashSet<MetadataRecord>();
    }

    /**
     * Runs this() first so the inherited parseFromJSON starts from the empty collections; a
     * SerializationException from parsing goes to the caller.
     */
    public LocationEventRecord(@NonNull JSONObject jsonObject)
            throws SerializationException
    {
        this();

        parseFromJSON(jsonObject);
    }

    /**
     * This constructor does not call this(), but every collection field is assigned below, so none
     * stays null.
     */
    public LocationEventRecord(@NonNull LocationEvent locationEvent)
    {
        List<WifiScanRecord>
                newWifiScanList =
                new ArrayList<WifiScanRecord>();

        List<GpsScanRecord> newGpsScanList = new ArrayList<GpsScanRecord>();

        List<MobileNetworkScanRecord>
                newMobileNetworkScanList =
                new ArrayList<MobileNetworkScanRecord>();

        List<BluetoothScanRecord> newBtScanList = new ArrayList<BluetoothScanRecord>();

        Set<MetadataRecord> newMetadata = new HashSet<MetadataRecord>();

        // Element order is kept for the four scan lists. Metadata goes into a HashSet, so its
        // order is lost and duplicates collapse according to MetadataRecord's equality.
        for (WifiScan wifiScan : locationEvent.getWifiScanList())
        {
            newWifiScanList.add(new WifiScanRecord(wifiScan));
        }

        for (GpsScan gpsScan : locationEvent.getGpsScanList())
        {
            newGpsScanList.add(new GpsScanRecord(gpsScan));
        }

        for(MobileNetworkScan mobileNetworkScan : locationEvent.getMobileNetworkScanList())
        {
            newMobileNetworkScanList.add(new MobileNetworkScanRecord(mobileNetworkScan));
        }

        for(BluetoothScan btScan : locationEvent.getBluetoothScanList())
        {
            newBtScanList.add(new BluetoothScanRecord(btScan));
        }

        for (MetadataEntry metadataEntry : locationEvent.getMetadataEntrySet())
        {
            newMetadata.add(new MetadataRecord(metadataEntry));
        }

        wifiScans = newWifiScanList;

        gpsScans = newGpsScanList;

        mobileNetworkScans = newMobileNetworkScanList;

        btScans = newBtScanList;

        metadata = newMetadata;

        timeZone = locationEvent.getEventTimeZone();

        eventType = locationEvent.getEventType();

        eventTimestamp = locationEvent.getEventTimestamp();

        detectionTimestamp = locationEvent.getDetectionTimestamp();

        visitId = locationEvent.getVisitId();
    }

    @NonNull
    public LocationEvent toLocationEvent()
    {
        List<WifiScan> newWifiScans = new ArrayList<WifiScan>();

        List<GpsScan> newGpsScans = new ArrayList<GpsScan>();

        List<MobileNetworkScan> newMobileNetworkScans = new ArrayList<MobileNetworkScan>();

        List<BluetoothScan> newBtScans = new ArrayList<BluetoothScan>();

        Set<MetadataEntry> newMetadata = new HashSet<MetadataEntry>();

        for (WifiScanRecord wifiScanRecord : wifiScans)
        {
            newWifiScans.add(wifiScanRecord.toWifiScan());
        }

        for (GpsScanRecord gpsScan : gpsScans)
        {
            newGpsScans.add(gpsScan.toGpsScan());
        }

        for (MobileNetworkScanRecord mobileNetworkScanRecord : mobileNetworkScans)
        {
            newMobileNetworkScans.add(mobileNetworkScanRecord.toMobileNetworkScan());
        }

        for (BluetoothScanRecord btScanRecord : btScans)
        {
            newBtScans.add(btScanRecord.toBluetoothScan());
        }

        // toMetadata returns null when the key or value is missing, and such entries are left out
        // of the rebuilt event instead of being stored as null.
        for (MetadataRecord metadataRecord : metadata)
        {
            MetadataEntry metadataEntry = metadataRecord.toMetadata();
            if (metadataEntry != null)
            {
                newMetadata.add(metadataEntry);
            }
        }

        // The builder receives freshly built collections, so the returned event shares no list
        // with this record.
        return new LocationEvent.VisitEventBuilder()
                .setWifiScanList(newWifiScans)
                .setGpsScanList(newGpsScans)
                .setMobileNetworkScanList(newMobileNetworkScans)
                .setBluetoothScanList(newBtScans)
                .setMetadataEntrySet(newMetadata)
                .setEventTimestamp(eventTimestamp)
                .setDetectionTimestamp(detectionTimestamp)
                .setEventTimeZone(timeZone)
                .setEventType(eventType)
                .setVisitId(visitId)
                .build();
    }
}
