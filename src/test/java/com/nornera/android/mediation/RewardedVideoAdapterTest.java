/*
 * Exercises the rewarded video adapter the way a mediation host would: initialize, load, show,
 * then finish playback and dismiss. Initialization must report success synchronously, since it is
 * checked right after the call as the first recorded callback, while loading and the later
 * callbacks are awaited. The end of playback is simulated by firing the completion listener of the
 * video view found in the started activity's window, which must yield a reward of 10 coins before
 * the ad closes. A second test passes a unit the server rejects and expects the invalid-request
 * error code to reach the listener.
 */
package com.nornera.android.mediation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.nornera.android.ads.FullscreenTestSupport;
import com.nornera.android.ads.video.NorneRaVideoView;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admob rewarded video adapter, made and called the way the ads host does. Its own
 * JVM, so the ads SDK starts here with the adapter's parameter.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoAdapterTest
{
    private final HostCalls host = new HostCalls();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initializeLoadAndShowReportTheVideoAndItsReward() throws Exception
    {
        MediationRewardedVideoAdAdapter adapter = HostCalls.newAdapter(
                "com.nornera.android.mediation.admob.NorneRaRewardedVideoAdapter", MediationRewardedVideoAdAdapter.class);
        Bundle server = new Bundle();
        server.putString("parameter", "mediation-key:rewarded-unit");
        long since = Received.mark();

        adapter.initialize(app, HostCalls.childDirectedRequest(), null,
                host.listener(MediationRewardedVideoAdListener.class), server, null);
        // Checked without waiting, so initialize must report success before it returns; index 0
        // also rules out any earlier callback.
        assertEquals("onInitializationSucceeded", host.calls.get(0));
        assertTrue(adapter.isInitialized());

        // The same server bundle is passed again, and the unit in its parameter is what ends up as
        // ad_unit_id in the request.
        adapter.loadAd(HostCalls.childDirectedRequest(), server, null);
        host.await("onAdLoaded");
        Received.Request request = Received.await("adserver.example", "/api/v4/ad_for", since);
        assertTrue(request.query, request.query.contains("ad_unit_id=rewarded-unit"));
        assertTrue(request.body, request.body.contains("\"mediation_request_agent\":\"admob\""));

        // The ad plays to its end, then the user closes it.
        adapter.showVideo();
        Activity activity = host.startedActivity(app);
        host.await("onVideoStarted");
        // Takes the first NorneRaVideoView in the activity's view tree; reaching into its
        // videoView lets the test complete playback without real media.
        NorneRaVideoView video = FullscreenTestSupport.find(activity.getWindow().getDecorView(), NorneRaVideoView.class).get(0);
        // Fires the completion callback directly, as if the video had reached its end; the reward
        // is expected only after this.
        shadowOf(video.videoView).getOnCompletionListener().onCompletion(null);
        host.await("onRewarded coins 10");
        activity.onBackPressed();
        host.await("onAdClosed");
        // The list includes onAdOpened even though the test never waits for it, so opening must be
        // reported before onVideoStarted.
        assertEquals("[onInitializationSucceeded, onAdLoaded, onAdOpened, onVideoStarted, onRewarded coins 10, onAdClosed]",
                host.calls.toString());
    }

    @Test
    public void aLoadErrorReachesTheHostWithItsCode() throws Exception
    {
        MediationRewardedVideoAdAdapter adapter = HostCalls.newAdapter(
                "com.nornera.android.mediation.admob.NorneRaRewardedVideoAdapter", MediationRewardedVideoAdAdapter.class);
        Bundle server = new Bundle();
        // The stand-in ad server rejects this unit as an invalid request.
        server.putString("parameter", "mediation-key:bad-unit");

        adapter.initialize(app, HostCalls.childDirectedRequest(), null,
                host.listener(MediationRewardedVideoAdListener.class), server, null);
        adapter.loadAd(HostCalls.childDirectedRequest(), server, null);

        // The rejection must arrive as AdRequest.ERROR_CODE_INVALID_REQUEST, so the adapter has to
        // pass the failure code through to the host.
        host.await("onAdFailedToLoad " + AdRequest.ERROR_CODE_INVALID_REQUEST);
    }
}
