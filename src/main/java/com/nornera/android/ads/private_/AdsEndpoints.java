/*
 * Holds the ads SDK's fixed network endpoints, built once in a static initializer: a GET for
 * configuration, a POST for analytics and a POST for the ad_for path under the base URL.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.network.Endpoint;

public class AdsEndpoints
{
    private static String baseUrl;

    private static final Endpoint configEndpoint;

    public static Endpoint getConfigEndpoint()
    {
        return configEndpoint;
    }

    private static final Endpoint analyticsEndpoint;

    public static Endpoint getAnalyticsEndpoint(){
        return analyticsEndpoint;
    }

    private static final Endpoint adForEndpoint;

    public static Endpoint getAdForEndpoint(){ return adForEndpoint;}


    static {

        // The switch is on a constant, so it always takes the case 2 branch; every branch sets the
        // same base URL.
        switch (2){

            case 1:
            case 2:
                baseUrl = "https://adserver.example/api/v4";
                break;

            default:
                baseUrl = "https://adserver.example/api/v4";
                break;
        }

        configEndpoint = Endpoint.get("https://config.example/v3/ads_config");

        analyticsEndpoint = Endpoint.post("https://analytics.example/ads/v2");

        adForEndpoint = Endpoint.post(baseUrl + "/ad_for");
    }



}
