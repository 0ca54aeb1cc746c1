/*
 * Rewarded video adapter that reuses the google adapter unchanged and passes the request agent
 * "admob" to its constructor.
 */
package com.nornera.android.mediation.admob;

public class NorneRaRewardedVideoAdapter extends com.nornera.android.mediation.google.NorneRaRewardedVideoAdapter
{

    private static final String REQUEST_AGENT = "admob";

    public NorneRaRewardedVideoAdapter(){
        super(REQUEST_AGENT);
    }
}
