/*
 * A record of one localization event. It holds Wi-Fi, GPS, Bluetooth and mobile-network scan
 * lists, an event type, event and detection timestamps, a time zone, a visit id, a GPS flag and
 * metadata entries. VisitEventBuilder fills any missing list or metadata with an empty mutable
 * collection, and fills missing timestamps or time zone from the SDK time provider. The copy
 * constructor shares the source's collections. Scans are appended after construction, and
 * appending a GPS scan sets currentGps. compareTo orders events by event timestamp alone, while
 * equals and hashCode cover every field.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.location.LocationMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationEvent implements LocationMessage, Comparable
{
    private
    @NonNull
    List<WifiScan> wifiScanList;
    private
    @NonNull
    List<GpsScan> gpsScanList;
    private
    @NonNull
    List<BluetoothScan> bluetoothScanList;
    private
    @NonNull
    List<MobileNetworkScan> mobileNetworkScanList;
    private
    @NonNull
    String eventType;
    private long eventTimestamp;
    private long detectionTimestamp;
    private String eventTimeZone;
    private String visitId;
    private boolean currentGps;
    private Set<MetadataEntry> metadataEntrySet;


    /**
     * This takes the source's list and set references without copying them, so both events share
     * the same collections. A scan added to one shows up in the other and changes both hash codes.
     */
    public LocationEvent( @NonNull LocationEvent copyEvent )
    {
        this.wifiScanList = copyEvent.getWifiScanList();
        this.gpsScanList = copyEvent.getGpsScanList();
        this.bluetoothScanList = copyEvent.getBluetoothScanList();
        this.mobileNetworkScanList = copyEvent.getMobileNetworkScanList();
        this.eventTimeZone = copyEvent.getEventTimeZone();
        this.eventType = copyEvent.getEventType();
        this.eventTimestamp = copyEvent.getEventTimestamp();
        this.detectionTimestamp = copyEvent.getDetectionTimestamp();
        this.visitId = copyEvent.getVisitId();
        this.metadataEntrySet = copyEvent.getMetadataEntrySet();
        this.currentGps = copyEvent.getCurrentGps();
    }

    private LocationEvent( VisitEventBuilder builder )
    {
        // A null list becomes a new empty ArrayList, so the add methods and equals never meet
        // null. A supplied list is kept by reference and must be mutable for the add methods to
        // work. For example, Collections.emptyList() would throw on add.
        this.wifiScanList = builder.wifiScanList != null ? builder.wifiScanList : new ArrayList<WifiScan>();
        this.gpsScanList = builder.gpsScanList != null ? builder.gpsScanList : new ArrayList<GpsScan>();
        this.bluetoothScanList = builder.bluetoothScanList != null ? builder.bluetoothScanList : new ArrayList<BluetoothScan>();
        this.mobileNetworkScanList =
                builder.mobileNetworkScanList != null ? builder.mobileNetworkScanList : new ArrayList<MobileNetworkScan>();
        this.eventType = builder.eventType;
        // Zero counts as unset and is replaced by the current time, so an event built here never
        // holds a zero timestamp. The two timestamps read the clock separately, so when both are
        // unset they may differ slightly.
        this.eventTimestamp = builder.eventTimestamp != 0 ? builder.eventTimestamp : SdkComponents.getTimeProvider().getCurrentTime();
        this.detectionTimestamp = builder.detectionTimestamp != 0 ? builder.detectionTimestamp : SdkComponents.getTimeProvider().getCurrentTime();
        // A null time zone is replaced by the time provider's zone id.
        this.eventTimeZone = builder.eventTimeZone != null ? builder.eventTimeZone : SdkComponents.getTimeProvider().getTimeZoneId();
        this.visitId = builder.visitId;
        // currentGps is taken from the builder as given, not from gpsScanList. A non-empty GPS
        // list built with the flag false keeps the flag false until addGpsScan is called.
        this.currentGps = builder.currentGps;
        this.metadataEntrySet = builder.metadataEntrySet != null ? builder.metadataEntrySet : new HashSet<MetadataEntry>();

    }

    public
    @NonNull
    List<WifiScan> getWifiScanList()
    {
        return wifiScanList;
    }

    public
    @NonNull
    List<GpsScan> getGpsScanList()
    {
        return gpsScanList;
    }

    public
    @NonNull
    List<BluetoothScan> getBluetoothScanList()
    {
        return bluetoothScanList;
    }

    public
    @NonNull
    List<MobileNetworkScan> getMobileNetworkScanList()
    {
        return mobileNetworkScanList;
    }

    public String getEventTimeZone()
    {
        return eventTimeZone;
    }

    public
    @NonNull
    String getEventType()
    {
        return eventType;
    }

    public long getEventTimestamp()
    {
        return eventTimestamp;
    }

    public long getDetectionTimestamp()
    {
        return detectionTimestamp;
    }

    public String getVisitId()
    {
        return visitId;
    }

    public boolean getCurrentGps()
    {
        return currentGps;
    }

    public
    @Nullable
    GpsScan getLastGpsScan()
    {
        // Returns the most recently appended scan. For example, a list [a, b, c] has size 3, so
        // get(2) returns c. An empty list returns null rather than throwing.
        if ( gpsScanList.isEmpty() )
        {
            return null;
        }
        else
        {
            int size = gpsScanList.size();
            return gpsScanList.get( size - 1 );
        }
    }

    public void addWifiScan( WifiScan wifiScan )
    {
        wifiScanList.add( wifiScan );
    }

    public void addGpsScan( GpsScan gpsScan )
    {
        gpsScanList.add( gpsScan );
        // After the first GPS scan is appended the flag is true, and no member shown here clears
        // it.
        this.currentGps = true;
    }

    public void addMobileNetworkScan( MobileNetworkScan scan )
    {
        mobileNetworkScanList.add( scan );
    }

    public void addBluetoothScan( BluetoothScan bluetoothScan )
    {
        bluetoothScanList.add( bluetoothScan );
    }

    public
    @NonNull
    Set<MetadataEntry> getMetadataEntrySet()
    {
        return metadataEntrySet;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        LocationEvent that = (LocationEvent) o;

        // The cheap primitive comparisons run first. The lists compare element by element in
        // order, so the same scans in a different order make events unequal.
        if ( eventTimestamp != that.eventTimestamp )
        {
            return false;
        }
        if ( detectionTimestamp != that.detectionTimestamp )
        {
            return false;
        }
        if ( currentGps != that.currentGps )
        {
            return false;
        }
        if ( !wifiScanList.equals( that.wifiScanList ) )
        {
            return false;
        }
        if ( !gpsScanList.equals( that.gpsScanList ) )
        {
            return false;
        }
        if ( !bluetoothScanList.equals( that.bluetoothScanList ) )
        {
            return false;
        }
        if ( !mobileNetworkScanList.equals( that.mobileNetworkScanList ) )
        {
            return false;
        }
        // The time zone, visit id and metadata are compared null-safely, because the copy
        // constructor takes them as they are. eventType is assumed non-null.
        if ( eventTimeZone != null ? !eventTimeZone.equals( that.eventTimeZone ) : that.eventTimeZone != null )
        {
            return false;
        }
        if ( !eventType.equals( that.eventType ) )
        {
            return false;
        }
        if ( visitId != null ? !visitId.equals( that.visitId ) : that.visitId != null )
        {
            return false;
        }
        return metadataEntrySet != null ? metadataEntrySet.equals( that.metadataEntrySet ) : that.metadataEntrySet == null;
    }

    @Override
    public int hashCode()
    {
        int result = wifiScanList.hashCode();
        result = 31 * result + gpsScanList.hashCode();
        result = 31 * result + bluetoothScanList.hashCode();
        result = 31 * result + mobileNetworkScanList.hashCode();
        result = 31 * result + ( eventTimeZone != null ? eventTimeZone.hashCode() : 0 );
        result = 31 * result + eventType.hashCode();
        // Each 64-bit timestamp is folded into 32 bits by XORing its high and low halves.
        result = 31 * result + (int) ( eventTimestamp ^ ( eventTimestamp >>> 32 ) );
        result = 31 * result + (int) ( detectionTimestamp ^ ( detectionTimestamp >>> 32 ) );
        result = 31 * result + ( visitId != null ? visitId.hashCode() : 0 );
        result = 31 * result + ( currentGps ? 1 : 0 );
        result = 31 * result + ( metadataEntrySet != null ? metadataEntrySet.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "VisitEvent{" +
                "wifiScanList=" + wifiScanList +
                ", gpsScanList=" + gpsScanList +
                ", bluetoothScanList=" + bluetoothScanList +
                ", mobileNetworkScanList=" + mobileNetworkScanList +
                ", eventTimeZone='" + eventTimeZone + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventTimestamp=" + eventTimestamp +
                ", detectionTimestamp=" + detectionTimestamp +
                ", visitId='" + visitId + '\'' +
                ", currentGps=" + currentGps +
                ", metadataEntrySet=" + metadataEntrySet +
                '}';
    }

    /**
     * Orders events by ascending event timestamp. For example, 100 against 200 gives -1, equal
     * timestamps give 0, and anything else gives 1. A result of 0 does not imply equals, because
     * scans may differ. Any object that is not a LocationEvent compares as 0.
     */
    @Override
    public int compareTo( @NonNull Object another )
    {
        if ( another instanceof LocationEvent )
        {
            LocationEvent cast = (LocationEvent) another;
            if ( this.eventTimestamp < cast.eventTimestamp )
            {
                return -1;
            }
            return this.eventTimestamp == cast.eventTimestamp ? 0 : 1;
        }
        return 0;
    }

    public static class VisitEventBuilder
    {
        private List<WifiScan> wifiScanList;
        private List<GpsScan> gpsScanList;
        private List<BluetoothScan> bluetoothScanList;
        private List<MobileNetworkScan> mobileNetworkScanList;
        private String eventTimeZone;
        private
        @NonNull
        String eventType;
        private long eventTimestamp;
        private long detectionTimestamp;
        private String visitId;
        private boolean currentGps;
        private Set<MetadataEntry> metadataEntrySet;

        {
            // The instance initializer defaults eventType to "localization", so a builder that
            // never calls setEventType still yields the non-null type that equals and hashCode
            // dereference.
            this.eventType = "localization";
        }

        public VisitEventBuilder setWifiScanList( List<WifiScan> wifiScanList )
        {
            this.wifiScanList = wifiScanList;
            return this;
        }

        public VisitEventBuilder setGpsScanList( List<GpsScan> gpsScanList )
        {
            this.gpsScanList = gpsScanList;
            return this;
        }

        public VisitEventBuilder setBluetoothScanList( List<BluetoothScan> bluetoothScanList )
        {
            this.bluetoothScanList = bluetoothScanList;
            return this;
        }

        public VisitEventBuilder setMobileNetworkScanList( List<MobileNetworkScan> mobileNetworkScanList )
        {
            this.mobileNetworkScanList = mobileNetworkScanList;
            return this;
        }

        public VisitEventBuilder setEventTimeZone( String eventTimeZone )
        {
            this.eventTimeZone = eventTimeZone;
            return this;
        }

        public VisitEventBuilder setEventType( @NonNull String eventType )
        {
            this.eventType = eventType;
            return this;
        }

        /**
         * Zero is treated as unset by build and is replaced with the current time.
         */
        public VisitEventBuilder setEventTimestamp( long eventTimestamp )
        {
            this.eventTimestamp = eventTimestamp;
            return this;
        }

        public VisitEventBuilder setDetectionTimestamp( long detectionTimestamp )
        {
            this.detectionTimestamp = detectionTimestamp;
            return this;
        }

        public VisitEventBuilder setVisitId( String visitId )
        {
            this.visitId = visitId;
            return this;
        }

        public VisitEventBuilder setCurrentGps( boolean currentGps )
        {
            this.currentGps = currentGps;
            return this;
        }

        public VisitEventBuilder setMetadataEntrySet( Set<MetadataEntry> metadataEntrySet )
        {
            this.metadataEntrySet = metadataEntrySet;
            return this;
        }

        /**
         * Each call creates a new event but passes along the builder's collection references. Two
         * events built from one builder with supplied lists therefore share those lists.
         */
        public LocationEvent build()
        {
            return new LocationEvent( this );
        }
    }
}
