package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONObject;

/**
 * JSON mirror of a Fingerprint; each of the three scans is optional and stays null when absent.
 */
public class ScanSnapshot extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "wifi_scan")
    private WifiScanRecord wifiScan;

    @JsonField(name = "gps_scan")
    private GpsScanRecord gpsScan;

    @JsonField(name = "mobile_network_scan")
    private MobileNetworkScanRecord mobileNetworkScan;

    @JsonField(name = "elapsed_ts")
    private long elapsedTs;

    @JsonField(name = "current_ts")
    private long currentTs;

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////

    public ScanSnapshot() {
    }

    public ScanSnapshot(@NonNull JSONObject json) throws SerializationException {
        this();
        parseFromJSON(json);
    }

    public ScanSnapshot(@NonNull Fingerprint fingerprint) {
        wifiScan = fingerprint.getWifiScan() != null ? new WifiScanRecord(fingerprint.getWifiScan()) : null;
        gpsScan = fingerprint.getGpsScan() != null ? new GpsScanRecord(fingerprint.getGpsScan()) : null;
        mobileNetworkScan = fingerprint.getMobileNetworkScan() != null ?
                new MobileNetworkScanRecord(fingerprint.getMobileNetworkScan()) : null;
        elapsedTs = fingerprint.getElapsedTimestamp();
        currentTs = fingerprint.getCurrentTimestamp();
    }

    /**
     * Absent scans are simply left unset on the builder. The timestamps are always set, and are 0
     * when missing from the JSON.
     */
    public Fingerprint build() {
        Fingerprint.FingerprintBuilder fingerprintBuilder = new Fingerprint.FingerprintBuilder()
                .setElapsedTimestamp(elapsedTs)
                .setCurrentTimestamp(currentTs);
        if (wifiScan != null) {
            fingerprintBuilder.setWifiScan(wifiScan.toWifiScan());
        }
        if (gpsScan != null) {
            fingerprintBuilder.setGpsScan(gpsScan.toGpsScan());
        }
        if (mobileNetworkScan != null) {
            fingerprintBuilder.setMobileNetworkScan(mobileNetworkScan.toMobileNetworkScan());
        }

        return fingerprintBuilder.build();
    }
}
