/*
 * Captures the connection type, plus the mobile subtype, from an Android NetworkInfo as strings at
 * construction. Readers such as RequestRecord then see fixed values.
 */
package com.nornera.android.core.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkInfoSnapshot
{
    private final String networkType;
    private final String networkSubtype;

    public NetworkInfoSnapshot(NetworkInfo networkInfo)
    {
        String networkType = null;
        String networkSubtype = null;

        // A null info, or a network that is neither connected nor connecting, leaves both fields
        // null.
        if(networkInfo != null && networkInfo.isConnectedOrConnecting())
        {
            networkType = String.valueOf(networkInfo.getType());

            // Only mobile networks record a subtype; any other connected type yields its type
            // number as a string and a null subtype.
            if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                networkSubtype = String.valueOf(networkInfo.getSubtype());
            }
        }

        this.networkType = networkType;
        this.networkSubtype = networkSubtype;
    }

    public NetworkInfoSnapshot(String networkType, String networkSubtype)
    {
        this.networkType = networkType;
        this.networkSubtype = networkSubtype;
    }

    public String getNetworkType()
    {
        return networkType;
    }

    public String getNetworkSubtype()
    {
        return networkSubtype;
    }
}
