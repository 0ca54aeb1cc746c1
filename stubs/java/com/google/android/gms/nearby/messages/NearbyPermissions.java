/* Stand-in for play-services-nearby's NearbyPermissions (see Nearby). */
package com.google.android.gms.nearby.messages;

public class NearbyPermissions {
    public static final int BLE = 2;
}
