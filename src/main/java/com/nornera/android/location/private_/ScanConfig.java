/*
 * Holds scan timeouts for GPS, Wi-Fi, Bluetooth and activity recognition, plus on/off switches for
 * providers and scan modes. A config comes either from the public no-arg constructor, which runs
 * resetToDefaults, or from the nested Builder, whose private constructor replaces each null with
 * the same default, so new ScanConfig() equals new Builder().build(). There are getters but no
 * setters, and because the class is final, protected resetToDefaults is reachable only from this
 * package; equals, hashCode and toString cover all eleven fields.
 */
package com.nornera.android.location.private_;

import java.util.concurrent.TimeUnit;

/**
 * Set of parameters that configure scanning in the SDK.
 */
public final class ScanConfig
{

    /**
     * Default timeouts in milliseconds: GPS 30,000, Wi-Fi 15,000, Bluetooth 10,000 and activity
     * recognition 30,000.
     */
    public static final long DEFAULT_GPS_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    public static final long DEFAULT_WIFI_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    public static final long DEFAULT_BLUETOOTH_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    public static final long DEFAULT_ACTIVITY_RECOGNITION_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    /**
     * All settings are primitives, so a built config never holds null; the four timeouts share the
     * millisecond unit of their defaults.
     */
    private long gpsScanTimeout;

    private boolean gpsProviderEnabled;

    private boolean networkProviderEnabled;

    private long wifiScanTimeout;

    private long bluetoothScanTimeout;

    private boolean bluetoothEnabled;

    private boolean wifiLocationEnabled;

    private boolean activityRecognitionEnabled;

    private long activityRecognitionScanTimeout;

    private boolean fusedLocationEnabled;

    private boolean foregroundScanEnabled;

    /**
     * An empty Builder turns the network provider, fused location and foreground scan on, and the
     * GPS provider, Bluetooth, Wi-Fi location and activity recognition off. Each default must
     * match resetToDefaults, or the two construction paths stop giving equal configs.
     */
    private ScanConfig(Builder builder)
    {
        // Each ternary unboxes the builder value only after its null check, so a setter given null
        // never throws here and the default is used instead.
        this.gpsScanTimeout = builder.gpsScanTimeout != null ? builder.gpsScanTimeout : DEFAULT_GPS_SCAN_TIMEOUT;
        this.gpsProviderEnabled = builder.gpsProviderEnabled != null ? builder.gpsProviderEnabled : false;
        this.networkProviderEnabled = builder.networkProviderEnabled != null ? builder.networkProviderEnabled : true;
        this.wifiScanTimeout = builder.wifiScanTimeout != null ? builder.wifiScanTimeout : DEFAULT_WIFI_SCAN_TIMEOUT;
        this.bluetoothScanTimeout = builder.bluetoothScanTimeout != null ?
                builder.bluetoothScanTimeout:
                DEFAULT_BLUETOOTH_SCAN_TIMEOUT;
        this.bluetoothEnabled = builder.bluetoothEnabled != null ? builder.bluetoothEnabled : false;
        this.wifiLocationEnabled = builder.wifiLocationEnabled != null ? builder.wifiLocationEnabled : false;
        this.activityRecognitionEnabled = builder.activityRecognitionEnabled != null ?
                builder.activityRecognitionEnabled:
                false;
        this.activityRecognitionScanTimeout = builder.activityRecognitionScanTimeout != null ?
                builder.activityRecognitionScanTimeout:
                DEFAULT_ACTIVITY_RECOGNITION_SCAN_TIMEOUT;
        // fusedLocationEnabled and foregroundScanEnabled are, with networkProviderEnabled, the
        // only switches that default to true.
        this.fusedLocationEnabled = builder.fusedLocationEnabled != null ? builder.fusedLocationEnabled : true;
        this.foregroundScanEnabled = builder.foregroundScanEnabled != null ? builder.foregroundScanEnabled : true;
    }

    /**
     * Used where a config is needed without a Builder; it gives the same values an empty Builder
     * would.
     */
    public ScanConfig()
    {
        resetToDefaults();
    }

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public boolean isBluetoothEnabled()
    {
        return bluetoothEnabled;
    }

    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    public long getBluetoothScanTimeout()
    {
        return bluetoothScanTimeout;
    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }

    public boolean isWifiLocationEnabled()
    {
        return wifiLocationEnabled;
    }

    public boolean isActivityRecognitionEnabled()
    {
        return activityRecognitionEnabled;
    }

    public long getActivityRecognitionScanTimeout()
    {
        return activityRecognitionScanTimeout;
    }

    public boolean isFusedLocationEnabled()
    {
        return fusedLocationEnabled;
    }

    public boolean isForegroundScanEnabled()
    {
        return foregroundScanEnabled;
    }

    /**
     * Sets the same defaults as the Builder path; called on an existing config, it changes fields
     * in place and so changes its equals and hashCode results.
     */
    protected void resetToDefaults()
    {
        this.wifiScanTimeout = DEFAULT_WIFI_SCAN_TIMEOUT;
        this.gpsScanTimeout = DEFAULT_GPS_SCAN_TIMEOUT;
        this.networkProviderEnabled = true;
        this.gpsProviderEnabled = false;
        this.wifiLocationEnabled = false;
        this.bluetoothScanTimeout = DEFAULT_BLUETOOTH_SCAN_TIMEOUT;
        this.bluetoothEnabled = false;
        this.activityRecognitionEnabled = false;
        this.activityRecognitionScanTimeout = DEFAULT_ACTIVITY_RECOGNITION_SCAN_TIMEOUT;
        this.fusedLocationEnabled = true;
        this.foregroundScanEnabled = true;
    }

    /**
     * Every field is a primitive, so plain == suffices; timeouts compare exactly, so 30,000 and
     * 30,001 differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanConfig that = (ScanConfig) o;

        if (gpsScanTimeout != that.gpsScanTimeout) return false;
        if (gpsProviderEnabled != that.gpsProviderEnabled) return false;
        if (networkProviderEnabled != that.networkProviderEnabled) return false;
        if (wifiScanTimeout != that.wifiScanTimeout) return false;
        if (bluetoothScanTimeout != that.bluetoothScanTimeout) return false;
        if (bluetoothEnabled != that.bluetoothEnabled) return false;
        if (wifiLocationEnabled != that.wifiLocationEnabled) return false;
        if (activityRecognitionEnabled != that.activityRecognitionEnabled) return false;
        if (activityRecognitionScanTimeout != that.activityRecognitionScanTimeout) return false;
        if (fusedLocationEnabled != that.fusedLocationEnabled) return false;
        return foregroundScanEnabled == that.foregroundScanEnabled;

    }

    /**
     * Folds each long by XOR of its high and low 32 bits and each boolean to 1 or 0, in the same
     * order as equals. With a GPS timeout of 30,000 the high half is 0, so the start value is
     * 30,000. With the GPS provider off the next step gives 31 × 30,000 + 0 = 930,000, and with
     * the network provider on the step after that gives 31 × 930,000 + 1 = 28,830,001.
     */
    @Override
    public int hashCode()
    {
        int result;
        result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        result = 31 * result + (int) (bluetoothScanTimeout ^ (bluetoothScanTimeout >>> 32));
        result = 31 * result + (bluetoothEnabled ? 1 : 0);
        result = 31 * result + (wifiLocationEnabled ? 1 : 0);
        result = 31 * result + (activityRecognitionEnabled ? 1 : 0);
        result = 31 * result + (int) (activityRecognitionScanTimeout ^ (activityRecognitionScanTimeout >>> 32));
        result = 31 * result + (fusedLocationEnabled ? 1 : 0);
        result = 31 * result + (foregroundScanEnabled ? 1 : 0);
        return result;
    }

    /**
     * Timeouts print as raw millisecond numbers, e.g. gpsScanTimeout=30000 for the default.
     */
    @Override
    public String toString()
    {
        return "ScanConfig{" +
                "gpsScanTimeout=" + gpsScanTimeout +
                ", gpsProviderEnabled=" + gpsProviderEnabled +
                ", networkProviderEnabled=" + networkProviderEnabled +
                ", wifiScanTimeout=" + wifiScanTimeout +
                ", bluetoothScanTimeout=" + bluetoothScanTimeout +
                ", bluetoothEnabled=" + bluetoothEnabled +
                ", wifiLocationEnabled=" + wifiLocationEnabled +
                ", activityRecognitionEnabled=" + activityRecognitionEnabled +
                ", activityRecognitionScanTimeout=" + activityRecognitionScanTimeout +
                ", fusedLocationEnabled=" + fusedLocationEnabled +
                ", foregroundScanEnabled=" + foregroundScanEnabled +
                '}';
    }

    /**
     * Boxed fields record whether a setter was called; passing null restores that setting's
     * default at build time.
     */
    public static class Builder
    {

        private Long gpsScanTimeout;
        private Boolean gpsProviderEnabled;
        private Boolean networkProviderEnabled;
        private Long wifiScanTimeout;
        private Long bluetoothScanTimeout;
        private Boolean bluetoothEnabled;
        private Boolean wifiLocationEnabled;
        private Boolean activityRecognitionEnabled;
        private Long activityRecognitionScanTimeout;
        private Boolean fusedLocationEnabled;
        private Boolean foregroundScanEnabled;

        /**
         * Any long is accepted here, including zero or negative values; no setter checks a range.
         */
        public Builder setGpsScanTimeout(Long gpsScanTimeout)
        {
            this.gpsScanTimeout = gpsScanTimeout;
            return this;
        }

        public Builder setGpsProviderEnabled(Boolean gpsProviderEnabled)
        {
            this.gpsProviderEnabled = gpsProviderEnabled;
            return this;
        }

        public Builder setNetworkProviderEnabled(Boolean networkProviderEnabled)
        {
            this.networkProviderEnabled = networkProviderEnabled;
            return this;
        }

        public Builder setWifiScanTimeout(Long wifiScanTimeout)
        {
            this.wifiScanTimeout = wifiScanTimeout;
            return this;
        }

        public Builder setBluetoothScanTimeout(Long bluetoothScanTimeout)
        {
            this.bluetoothScanTimeout = bluetoothScanTimeout;
            return this;
        }

        public Builder setBluetoothEnabled(Boolean bluetoothEnabled)
        {
            this.bluetoothEnabled = bluetoothEnabled;
            return this;
        }

        public Builder setWifiLocationEnabled(Boolean wifiLocationEnabled)
        {
            this.wifiLocationEnabled = wifiLocationEnabled;
            return this;
        }

        public Builder setActivityRecognitionEnabled(Boolean activityRecognitionEnabled)
        {
            this.activityRecognitionEnabled = activityRecognitionEnabled;
            return this;
        }

        public Builder setActivityRecognitionScanTimeout(Long activityRecognitionScanTimeout)
        {
            this.activityRecognitionScanTimeout = activityRecognitionScanTimeout;
            return this;
        }

        public Builder setFusedLocationEnabled(Boolean fusedLocationEnabled)
        {
            this.fusedLocationEnabled = fusedLocationEnabled;
            return this;
        }

        public Builder setForegroundScanEnabled(Boolean foregroundScanEnabled)
        {
            this.foregroundScanEnabled = foregroundScanEnabled;
            return this;
        }

        /**
         * Each call makes a new ScanConfig from the current values, so one Builder can produce
         * several configs, and later setter calls do not affect configs already built.
         */
        public ScanConfig build()
        {
            return new ScanConfig(this);
        }


    }
}
