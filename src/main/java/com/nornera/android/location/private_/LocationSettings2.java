/*
 * Holds location scan settings in fields bound to the JSON keys named in their @JsonField
 * annotations, and turns them into a ScanConfig. Every field is a boxed Long or Boolean, so a key
 * that was never set stays null rather than becoming zero or false. build passes all eleven
 * values, nulls included, to a ScanConfig.Builder, and clear sets all of them back to null.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.JsonModel;

public class LocationSettings2 extends JsonModel
{

    @JsonField(name = "gps_scan_timeout")
    private Long gpsScanTimeout;

    @JsonField(name = "gps_prov_enabled")
    private Boolean gpsProvEnabled;

    @JsonField(name = "net_prov_enabled")
    private Boolean netProvEnabled;

    @JsonField(name = "wifi_scan_timeout")
    private Long wifiScanTimeout;

    @JsonField(name = "bluetooth_scan_timeout")
    private Long bluetoothScanTimeout;

    @JsonField(name = "bluetooth_enabled")
    private Boolean bluetoothEnabled;

    @JsonField(name = "wifi_loc_enabled")
    private Boolean wifiLocEnabled;

    @JsonField(name = "act_recog_enabled")
    private Boolean actRecogEnabled;

    @JsonField(name = "act_recog_scan_timeout")
    private Long actRecogScanTimeout;

    @JsonField(name = "fused_loc_enabled")
    private Boolean fusedLocEnabled;

    @JsonField(name = "foreground_scan_enabled")
    private Boolean foregroundScanEnabled;

    /**
     * Copies each field into its matching builder setter one to one. Adding a setting therefore
     * needs a field, a setter call here and a reset in clear.
     */
    public ScanConfig build(){
        return new ScanConfig.Builder()
                .setGpsScanTimeout(gpsScanTimeout)
                .setGpsProviderEnabled(gpsProvEnabled)
                .setNetworkProviderEnabled(netProvEnabled)
                .setWifiScanTimeout(wifiScanTimeout)
                .setBluetoothEnabled(bluetoothEnabled)
                .setBluetoothScanTimeout(bluetoothScanTimeout)
                .setWifiLocationEnabled(wifiLocEnabled)
                .setActivityRecognitionEnabled(actRecogEnabled)
                .setActivityRecognitionScanTimeout(actRecogScanTimeout)
                .setFusedLocationEnabled(fusedLocEnabled)
                .setForegroundScanEnabled(foregroundScanEnabled)
                .build();
    }

    @Override
    public void clear(){
        gpsScanTimeout = null;
        gpsProvEnabled = null;
        netProvEnabled = null;
        wifiScanTimeout = null;
        bluetoothEnabled = null;
        bluetoothScanTimeout = null;
        wifiLocEnabled = null;
        actRecogEnabled = null;
        actRecogScanTimeout = null;
        fusedLocEnabled = null;
        foregroundScanEnabled = null;
    }
}
