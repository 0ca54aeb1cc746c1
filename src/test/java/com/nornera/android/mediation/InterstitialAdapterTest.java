/*
 * Drives the interstitial adapter through a full request, show and dismiss cycle, loading it by
 * class name and handing it a server bundle whose "parameter" value carries the ad unit after the
 * colon. The request is checked from two sides: the host listener must see onAdLoaded, and the
 * recorded ad request must name the unit and the dfp agent. Showing then starts an activity, and
 * pressing back on it must close the ad, so the listener's calls end in exactly the order loaded,
 * opened, closed.
 */
package com.nornera.android.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.nornera.android.ads.FullscreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dfp interstitial adapter, made and called the way the ads host does. Its own JVM,
 * so the ads SDK starts here with the adapter's parameter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenTestSupport.PageLoadingWebView.class)
public class InterstitialAdapterTest
{
    private final HostCalls host = new HostCalls();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestAndShowInterstitialReportLoadedOpenedAndClosed() throws Exception
    {
        MediationInterstitialAdapter adapter = HostCalls.newAdapter(
                "com.nornera.android.mediation.dfp.NorneRaInterstitialAdapter", MediationInterstitialAdapter.class);
        Bundle server = new Bundle();
        server.putString("parameter", "mediation-key:interstitial-unit");
        // Taken before the request so the later await only considers requests recorded after this
        // point.
        long since = Received.mark();

        adapter.requestInterstitialAd(app, host.listener(MediationInterstitialListener.class), server,
                HostCalls.childDirectedRequest(), null);

        host.await("onAdLoaded");
        Received.Request request = Received.await("adserver.example", "/api/v4/ad_for", since);
        assertTrue(request.query, request.query.contains("ad_unit_id=interstitial-unit"));
        assertTrue(request.body, request.body.contains("\"mediation_request_agent\":\"dfp\""));

        adapter.showInterstitial();
        Activity activity = host.startedActivity(app);
        host.await("onAdOpened");
        // Back on the started activity is what dismisses the ad, and onAdClosed must follow it.
        activity.onBackPressed();
        host.await("onAdClosed");
        // A full ordered list, so any extra or repeated callback, such as a second onAdOpened,
        // fails the test.
        assertEquals("[onAdLoaded, onAdOpened, onAdClosed]", host.calls.toString());
    }
}
