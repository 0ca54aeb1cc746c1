/* Stand-in for play-services-nearby's Strategy (see Nearby): only the BLE-only strategy. */
package com.google.android.gms.nearby.messages;

public class Strategy {
    public static final Strategy BLE_ONLY = new Strategy();
}
