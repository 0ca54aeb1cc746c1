package digital.tail.sdk.tail_mobile_sdk;

import android.support.annotation.Keep;

/**
 * The last beacon seen: its Eddystone id (namespace + instance, hex) and when it was seen (epoch ms).
 */
@Keep
public class TailBeaconData {
    private String beaconID;
    private String beaconTimestamp;

    public TailBeaconData(String beaconID, String beaconTimestamp) {
        this.beaconID = beaconID;
        this.beaconTimestamp = beaconTimestamp;
    }

    public String getBeaconID() {
        return beaconID;
    }

    public String getBeaconTimestamp() {
        return beaconTimestamp;
    }
}
