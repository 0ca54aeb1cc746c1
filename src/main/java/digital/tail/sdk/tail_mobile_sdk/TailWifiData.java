/*
 * Flattens a Wi-Fi scan into five parallel comma-separated strings, built once in the constructor
 * and never changed; the i-th entry of each string belongs to the same network.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.net.wifi.ScanResult;
import android.support.annotation.Keep;

import java.util.List;

/**
 * The Wi-Fi networks of a scan, each property as a comma-separated list in scan order.
 */
@Keep
public class TailWifiData {
    private String ssid = "";
    private String bssid = "";
    private String capabilities = "";
    private String levels = "";
    private String frequency = "";

    public TailWifiData(List<ScanResult> scanResults) {
        for (int i = 0; i < scanResults.size(); i++) {
            ScanResult result = scanResults.get(i);
            // No separator before the first entry: two networks give levels such as "-40,-70", and
            // an empty scan leaves every string empty.
            String sep = i > 0 ? "," : "";
            ssid += sep + result.SSID;
            bssid += sep + result.BSSID;
            capabilities += sep + result.capabilities;
            levels += sep + result.level;
            frequency += sep + result.frequency;
        }
    }

    public String getSSID() {
        return ssid;
    }

    public String getBSSID() {
        return bssid;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public String getLevels() {
        return levels;
    }

    public String getFrequency() {
        return frequency;
    }
}
