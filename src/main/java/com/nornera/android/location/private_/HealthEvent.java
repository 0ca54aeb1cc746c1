/*
 * Holds a snapshot of SDK health: seven nullable timestamps, five nullable status flags, an
 * irregularity text and a list of missing permission names. Instances are made only through the
 * nested builder, whose setters fill its own fields and whose build call copies them into the
 * private constructor. Two equality tests exist: equals and hashCode cover every field, while
 * equalsIgnoringTimestamps compares only the flags and the missing permissions list, so callers
 * can tell whether the health state itself changed between two snapshots. No setter exists after
 * construction, though the list is held by reference.
 */
package com.nornera.android.location.private_;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * Health state of the SDK.
 */
public class HealthEvent
{
    /**
     * The last logged error timestamp
     */
    private Long lastErrorTimestamp;

    /**
     * The last alarm timestamp
     */
    private Long lastAlarmTimestamp;


    /**
     * The last localization timestamp
     */
    private Long lastLocalizationTimestamp;

    /**
     * The last visit timestamp
     */
    private Long lastVisitTimestamp;

    /**
     * The last GPS scan timestamp
     */
    private Long lastGpsScanTimestamp;

    /**
     * The last WiFi scan timestamp
     */
    private Long lastWifiScanTimestamp;

    /**
     * The last bluetooth scan timestamp
     */
    private Long lastBluetoothScanTimestamp;

    /**
     * If the location sensors are ok.
     */
    private Boolean locationSensorsOk;

    /**
     * If the wifi sensors are ok.
     */
    private Boolean wifiSensorsOk;

    /**
     * If the static permissions (Manifest.xml) are properly set
     */
    private Boolean staticPermissionsOk;

    /**
     * If the runtime permissions are ok
     */
    private Boolean runtimePermissionsOk;

    /**
     * If the device is regular or not
     */
    private Boolean regularDevice;

    /**
     * The irregularity details
     */
    private String irregularityInfo;

    /**
     * The list of the missing permissions
     */
    private List<String> missingPermissions;

    /**
     * Copies each builder field by reference; a field the builder never set stays null, and the
     * missing permissions list is the same object the caller handed to the builder, so later
     * changes to that list show up here.
     */
    private HealthEvent(HealthEventBuilder builder)
    {
        // Field order matches the declarations; a new field needs adding here, in the builder, in
        // the equality methods where it belongs, in hashCode and in toString together.
        lastErrorTimestamp = builder.lastErrorTimestamp;
        lastAlarmTimestamp = builder.lastAlarmTimestamp;
        lastLocalizationTimestamp = builder.lastLocalizationTimestamp;
        lastVisitTimestamp = builder.lastVisitTimestamp;
        lastGpsScanTimestamp = builder.lastGpsScanTimestamp;
        lastWifiScanTimestamp = builder.lastWifiScanTimestamp;
        lastBluetoothScanTimestamp = builder.lastBluetoothScanTimestamp;
        locationSensorsOk = builder.locationSensorsOk;
        wifiSensorsOk = builder.wifiSensorsOk;
        staticPermissionsOk = builder.staticPermissionsOk;
        runtimePermissionsOk = builder.runtimePermissionsOk;
        regularDevice = builder.regularDevice;
        irregularityInfo = builder.irregularityInfo;
        missingPermissions = builder.missingPermissions;
    }

    /**
     * Like every getter here, returns the stored value as is, including null when the builder left
     * it unset; callers must null-check before unboxing.
     */
    @Nullable
    public Long getLastErrorTimestamp()
    {
        return lastErrorTimestamp;
    }

    @Nullable
    public Long getLastAlarmTimestamp()
    {
        return lastAlarmTimestamp;
    }

    @Nullable
    public Long getLastLocalizationTimestamp()
    {
        return lastLocalizationTimestamp;
    }

    @Nullable
    public Long getLastVisitTimestamp()
    {
        return lastVisitTimestamp;
    }

    @Nullable
    public Long getLastGpsScanTimestamp()
    {
        return lastGpsScanTimestamp;
    }

    @Nullable
    public Long getLastWifiScanTimestamp()
    {
        return lastWifiScanTimestamp;
    }

    @Nullable
    public Long getLastBluetoothScanTimestamp()
    {
        return lastBluetoothScanTimestamp;
    }

    /**
     * The status flags are Boolean objects with three states: true, false, or null when unset.
     */
    @Nullable
    public Boolean getLocationSensorsOk()
    {
        return locationSensorsOk;
    }

    @Nullable
    public Boolean getWifiSensorsOk()
    {
        return wifiSensorsOk;
    }

    @Nullable
    public Boolean getStaticPermissionsOk()
    {
        return staticPermissionsOk;
    }

    @Nullable
    public Boolean getRuntimePermissionsOk()
    {
        return runtimePermissionsOk;
    }

    @Nullable
    public Boolean getRegularDevice()
    {
        return regularDevice;
    }

    @Nullable
    public String getIrregularityInfo()
    {
        return irregularityInfo;
    }

    /**
     * Returns the stored list itself, not a copy, so changes through it are seen by this event and
     * by its equality and hash results.
     */
    @Nullable
    public List<String> getMissingPermissions()
    {
        return missingPermissions;
    }

    /**
     * Compares two {@link HealthEvent} objects ignoring the timestamps and the irregularity info.
     *
     * @param o the object to be compared
     * @return whether the remaining fields of the two objects are equal.
     */
    public boolean equalsIgnoringTimestamps(Object o) {
        if (this == o) return true;
        // The getClass comparison rather than instanceof means a subclass instance never matches,
        // and a null argument returns false.
        if (o == null || getClass() != o.getClass()) return false;
        HealthEvent that = (HealthEvent) o;

        // Each flag check is null-safe: two nulls match, while null against true or false is a
        // mismatch and returns false at once.
        if (locationSensorsOk != null ? !locationSensorsOk.equals(that.locationSensorsOk) : that.locationSensorsOk != null)
            return false;
        if (wifiSensorsOk != null ? !wifiSensorsOk.equals(that.wifiSensorsOk) : that.wifiSensorsOk != null)
            return false;
        if (staticPermissionsOk != null ? !staticPermissionsOk.equals(that.staticPermissionsOk) : that.staticPermissionsOk != null)
            return false;
        if (runtimePermissionsOk != null ? !runtimePermissionsOk.equals(that.runtimePermissionsOk) : that.runtimePermissionsOk != null)
            return false;
        if (regularDevice != null ? !regularDevice.equals(that.regularDevice) : that.regularDevice != null)
            return false;
        // List equality follows List.equals, so order matters: missing permissions [A, B] against
        // [B, A] compare unequal. Example: two events differing only in lastGpsScanTimestamp and
        // irregularityInfo return true here but false from equals.
        return (missingPermissions != null ? missingPermissions.equals(that.missingPermissions) : that.missingPermissions == null);
    }

    /**
     * Compares all fourteen fields with the same null-safe pattern, so it returns true only when
     * every timestamp, flag, the irregularity text and the permission list match.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HealthEvent that = (HealthEvent) o;

        // Timestamps are compared with Long.equals, which compares values rather than boxed
        // identity, so two separately boxed equal longs match.
        if (lastErrorTimestamp != null ? !lastErrorTimestamp.equals(that.lastErrorTimestamp) : that.lastErrorTimestamp != null)
            return false;
        if (lastAlarmTimestamp != null ? !lastAlarmTimestamp.equals(that.lastAlarmTimestamp) : that.lastAlarmTimestamp != null)
            return false;
        if (lastLocalizationTimestamp != null ? !lastLocalizationTimestamp.equals(that.lastLocalizationTimestamp) : that.lastLocalizationTimestamp != null)
            return false;
        if (lastVisitTimestamp != null ? !lastVisitTimestamp.equals(that.lastVisitTimestamp) : that.lastVisitTimestamp != null)
            return false;
        if (lastGpsScanTimestamp != null ? !lastGpsScanTimestamp.equals(that.lastGpsScanTimestamp) : that.lastGpsScanTimestamp != null)
            return false;
        if (lastWifiScanTimestamp != null ? !lastWifiScanTimestamp.equals(that.lastWifiScanTimestamp) : that.lastWifiScanTimestamp != null)
            return false;
        if (lastBluetoothScanTimestamp != null ? !lastBluetoothScanTimestamp.equals(that.lastBluetoothScanTimestamp) : that.lastBluetoothScanTimestamp != null)
            return false;
        if (locationSensorsOk != null ? !locationSensorsOk.equals(that.locationSensorsOk) : that.locationSensorsOk != null)
            return false;
        if (wifiSensorsOk != null ? !wifiSensorsOk.equals(that.wifiSensorsOk) : that.wifiSensorsOk != null)
            return false;
        if (staticPermissionsOk != null ? !staticPermissionsOk.equals(that.staticPermissionsOk) : that.staticPermissionsOk != null)
            return false;
        if (runtimePermissionsOk != null ? !runtimePermissionsOk.equals(that.runtimePermissionsOk) : that.runtimePermissionsOk != null)
            return false;
        if (regularDevice != null ? !regularDevice.equals(that.regularDevice) : that.regularDevice != null)
            return false;
        // Unlike equalsIgnoringTimestamps, the irregularity text takes part here, so snapshots
        // with different irregularityInfo are unequal.
        if (irregularityInfo != null ? !irregularityInfo.equals(that.irregularityInfo) : that.irregularityInfo != null)
            return false;
        // The last field decides the result directly once all earlier checks passed.
        return (missingPermissions != null ? missingPermissions.equals(that.missingPermissions) : that.missingPermissions == null);
    }

    /**
     * Combines all fields with the usual multiply-by-31 chain, a null field adding 0, so it agrees
     * with equals. It does not agree with equalsIgnoringTimestamps: two events equal under that
     * test can hash differently, so hashed collections keyed on HealthEvent use full equality.
     */
    @Override
    public int hashCode()
    {
        // Example: with every field null each step gives 31 * 0 + 0, so the result is 0; integer
        // overflow in the chain simply wraps.
        int result = lastErrorTimestamp != null ? lastErrorTimestamp.hashCode() : 0;
        result = 31 * result + (lastAlarmTimestamp != null ? lastAlarmTimestamp.hashCode() : 0);
        result = 31 * result + (lastLocalizationTimestamp != null ? lastLocalizationTimestamp.hashCode() : 0);
        result = 31 * result + (lastVisitTimestamp != null ? lastVisitTimestamp.hashCode() : 0);
        result = 31 * result + (lastGpsScanTimestamp != null ? lastGpsScanTimestamp.hashCode() : 0);
        result = 31 * result + (lastWifiScanTimestamp != null ? lastWifiScanTimestamp.hashCode() : 0);
        result = 31 * result + (lastBluetoothScanTimestamp != null ? lastBluetoothScanTimestamp.hashCode() : 0);
        result = 31 * result + (locationSensorsOk != null ? locationSensorsOk.hashCode() : 0);
        result = 31 * result + (wifiSensorsOk != null ? wifiSensorsOk.hashCode() : 0);
        result = 31 * result + (staticPermissionsOk != null ? staticPermissionsOk.hashCode() : 0);
        result = 31 * result + (runtimePermissionsOk != null ? runtimePermissionsOk.hashCode() : 0);
        result = 31 * result + (regularDevice != null ? regularDevice.hashCode() : 0);
        result = 31 * result + (irregularityInfo != null ? irregularityInfo.hashCode() : 0);
        result = 31 * result + (missingPermissions != null ? missingPermissions.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Lists every field in declaration order; irregularityInfo is wrapped in single quotes,
        // and null fields print as null.
        return "HealthEvent{" +
                "lastErrorTimestamp=" + lastErrorTimestamp +
                ", lastAlarmTimestamp=" + lastAlarmTimestamp +
                ", lastLocalizationTimestamp=" + lastLocalizationTimestamp +
                ", lastVisitTimestamp=" + lastVisitTimestamp +
                ", lastGpsScanTimestamp=" + lastGpsScanTimestamp +
                ", lastWifiScanTimestamp=" + lastWifiScanTimestamp +
                ", lastBluetoothScanTimestamp=" + lastBluetoothScanTimestamp +
                ", locationSensorsOk=" + locationSensorsOk +
                ", wifiSensorsOk=" + wifiSensorsOk +
                ", staticPermissionsOk=" + staticPermissionsOk +
                ", runtimePermissionsOk=" + runtimePermissionsOk +
                ", regularDevice=" + regularDevice +
                ", irregularityInfo='" + irregularityInfo + '\'' +
                ", missingPermissions=" + missingPermissions +
                '}';
    }

    /**
     * Collects values for a HealthEvent; every field starts null, each setter stores its argument
     * as given, null included, and returns the same builder so calls can be chained in any order.
     * A builder can be reused: calling build again produces another event from the current values.
     */
    public static class HealthEventBuilder
    {
        private Long lastErrorTimestamp;
        private Long lastAlarmTimestamp;
        private Long lastLocalizationTimestamp;
        private Long lastVisitTimestamp;
        private Long lastGpsScanTimestamp;
        private Long lastWifiScanTimestamp;
        private Long lastBluetoothScanTimestamp;
        private Boolean locationSensorsOk;
        private Boolean wifiSensorsOk;
        private Boolean staticPermissionsOk;
        private Boolean runtimePermissionsOk;
        private Boolean regularDevice;
        private String irregularityInfo;
        private List<String> missingPermissions;

        /**
         * Nothing is required before build, so a builder with no setter calls yields an event
         * whose fields are all null.
         */
        public HealthEventBuilder(){

        }

        /**
         * Setting the same field twice keeps only the last value.
         */
        public HealthEventBuilder setLastErrorTimestamp(Long lastErrorTimestamp)
        {
            this.lastErrorTimestamp = lastErrorTimestamp;
            return this;
        }

        public HealthEventBuilder setLastAlarmTimestamp(Long lastAlarmTimestamp)
        {
            this.lastAlarmTimestamp = lastAlarmTimestamp;
            return this;
        }

        public HealthEventBuilder setLastLocalizationTimestamp(Long lastLocalizationTimestamp)
        {
            this.lastLocalizationTimestamp = lastLocalizationTimestamp;
            return this;
        }

        public HealthEventBuilder setLastVisitTimestamp(Long lastVisitTimestamp)
        {
            this.lastVisitTimestamp = lastVisitTimestamp;
            return this;
        }

        public HealthEventBuilder setLastGpsScanTimestamp(Long lastGpsScanTimestamp)
        {
            this.lastGpsScanTimestamp = lastGpsScanTimestamp;
            return this;
        }

        public HealthEventBuilder setLastWifiScanTimestamp(Long lastWifiScanTimestamp)
        {
            this.lastWifiScanTimestamp = lastWifiScanTimestamp;
            return this;
        }

        public HealthEventBuilder setLastBluetoothScanTimestamp(Long lastBluetoothScanTimestamp)
        {
            this.lastBluetoothScanTimestamp = lastBluetoothScanTimestamp;
            return this;
        }

        public HealthEventBuilder setLocationSensorsOk(Boolean locationSensorsOk)
        {
            this.locationSensorsOk = locationSensorsOk;
            return this;
        }

        public HealthEventBuilder setWifiSensorsOk(Boolean wifiSensorsOk)
        {
            this.wifiSensorsOk = wifiSensorsOk;
            return this;
        }

        public HealthEventBuilder setStaticPermissionsOk(Boolean staticPermissionsOk)
        {
            this.staticPermissionsOk = staticPermissionsOk;
            return this;
        }

        public HealthEventBuilder setRuntimePermissionsOk(Boolean runtimePermissionsOk)
        {
            this.runtimePermissionsOk = runtimePermissionsOk;
            return this;
        }

        public HealthEventBuilder setRegularDevice(Boolean regularDevice)
        {
            this.regularDevice = regularDevice;
            return this;
        }

        public HealthEventBuilder setIrregularityInfo(String irregularityInfo)
        {
            this.irregularityInfo = irregularityInfo;
            return this;
        }

        /**
         * Stores the list reference without copying; the built event will share it.
         */
        public HealthEventBuilder setMissingPermissions(List<String> missingPermissions)
        {
            this.missingPermissions = missingPermissions;
            return this;
        }

        /**
         * Passes the builder to the private constructor, which reads the builder's fields at this
         * moment; later setter calls do not affect events already built.
         */
        public HealthEvent build(){
            return new HealthEvent(this);
        }

    }

}
