/*
 * Loads the dfp banner adapter by class name and requests a medium rectangle through a recording
 * host listener. It then checks three things: the view type, the ad request the server received,
 * and the listener calls after a click. The Received.mark() taken before the load limits
 * Received.await to requests made after that point.
 */
package com.nornera.android.mediation;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.FullscreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dfp banner adapter, made and called the way the ads host does. Its own JVM, so
 * the ads SDK starts here with the adapter's parameter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenTestSupport.PageLoadingWebView.class)
public class BannerAdapterTest
{
    private final HostCalls host = new HostCalls();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void requestBannerAdHandsTheHostTheAdViewAndReportsItsClick() throws Exception
    {
        MediationBannerAdapter adapter = HostCalls.newAdapter(
                "com.nornera.android.mediation.dfp.NorneRaBannerAdapter", MediationBannerAdapter.class);
        Bundle server = new Bundle();
        // The server parameter holds two colon-separated parts; the part after the colon reaches
        // the query as ad_unit_id=banner-unit.
        server.putString("parameter", "mediation-key:banner-unit");
        long since = Received.mark();
        // A device is up longer than a refresh interval (30 s) when an app first loads an ad.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));

        // The child-directed request is what puts tagged_child true in the body; the last argument
        // is null.
        adapter.requestBannerAd(app, host.listener(MediationBannerListener.class), server,
                AdSize.MEDIUM_RECTANGLE, HostCalls.childDirectedRequest(), null);

        // Runs the main looper until onAdLoaded arrives; the banner view is read only after that.
        host.await("onAdLoaded");
        View banner = adapter.getBannerView();
        assertEquals(AdType.MEDIUM_RECTANGLE, ((AdView) banner).getType());
        // Waits for a request to that host and path made after since.
        Received.Request request = Received.await("adserver.example", "/api/v4/ad_for", since);
        assertTrue(request.query, request.query.contains("ad_unit_id=banner-unit"));
        assertTrue(request.body, request.body.contains("\"mediation_request_agent\":\"dfp\""));
        assertTrue(request.body, request.body.contains("\"tagged_child\":true"));

        // Clicks, then waits for onAdLeftApplication, the last expected call, before comparing the
        // whole sequence.
        HostCalls.clickAd(banner);
        host.await("onAdLeftApplication");
        // The exact order is load, click, then leaving the app; any extra or missing call fails
        // the comparison.
        assertEquals("[onAdLoaded, onAdClicked, onAdLeftApplication]", host.calls.toString());
    }
}
