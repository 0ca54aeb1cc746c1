/*
 * Holds the fixed HTTP POST endpoints the location SDK calls: configuration, geofences, single and
 * bulk visit notifications, and analytics. Only the geofences endpoint is built from baseUrl.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.Endpoint;

public class Endpoints {

    /**
     * Assigned in the static block, which sits above the endpoint fields so it runs first;
     * otherwise geofencesUrl would be built from a null base.
     */
    private static String baseUrl;

    static {
        // Constant selector; both branches use the same host.
        switch (2) {
            case 1:
            case 2:
                baseUrl = "https://ads.example/api/v3";
                break;
            default:
                baseUrl = "https://ads.example/api/v3";
                break;
        }
    }

    private static final Endpoint configUrl = Endpoint.post("https://sdk.example/v3/location_config");
    private static final Endpoint geofencesUrl = Endpoint.post(baseUrl + "/geofences");
    private static final Endpoint notifyUrl = Endpoint.post("https://visits.example/v2/notify");
    private static final Endpoint notifyBulkUrl = Endpoint.post("https://visits.example/v2/notify/bulk");
    private static final Endpoint analyticsUrl = Endpoint.post("https://sdk-analytics.example/location/v2");

    public static Endpoint getConfigEndpoint() {
        return configUrl;
    }

    public static Endpoint getGeofencesEndpoint() {
        return geofencesUrl;
    }

    /**
     * Returns the result of buildUrl on each call, not the stored endpoint itself; the bulk getter
     * does the same.
     */
    public static Endpoint getNotifyEndpoint() {
        return notifyUrl.buildUrl();
    }

    public static Endpoint getNotifyBulkEndpoint() {
        return notifyBulkUrl.buildUrl();
    }

    public static Endpoint getAnalyticsEndpoint() {
        return analyticsUrl;
    }

}
