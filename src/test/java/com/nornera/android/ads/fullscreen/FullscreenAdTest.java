package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.Intent;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.FullscreenTestSupport;
import com.nornera.android.ads.FullscreenTestSupport.Calls;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.private_.AdViewFragment;
import com.nornera.android.ads.private_.CloseableLayoutHolder;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.ads.views.CloseableLayout;
import com.nornera.android.core.network.Size;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An interstitial loads from the stand-in, shows in AdActivity with the fullscreen theme,
 * renders its markup in an AdWebView and reports its close; load errors reach onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenTestSupport.PageLoadingWebView.class)
public class FullscreenAdTest
{
    private final Calls calls = new Calls();

    private FullscreenAd<AdResponse> newInterstitial()
    {
        AdsTestSupport.register(RuntimeEnvironment.getApplication());
        return new FullscreenAd<AdResponse>(RuntimeEnvironment.getApplication(), "interstitial", new AdResponseParser())
        {
            @Override public void onAdLoaded(AdResponse response) { calls.add("adLoaded " + response.getAd().getAdContentType()); }
            @Override public void onLoaded() { calls.add("loaded"); }
            @Override public void onViewCreated() { calls.add("viewCreated"); }
            @Override public void onAdClosed() { calls.add("closed"); }
            @Override public void onError(AdError error) { calls.add("error " + error); }
        };
    }

    @Test
    public void loadShowAndCloseAnInterstitial() throws Exception
    {
        long since = Received.mark();
        FullscreenAd<AdResponse> interstitial = newInterstitial();

        interstitial.load("interstitial-unit");
        calls.await("loaded");
        assertTrue(interstitial.isLoaded());
        Received.Request request = Received.await("adserver.example", "/api/v4/ad_for", since);
        assertTrue(request.body, request.body.contains("\"ad_unit_type\":\"interstitial\""));

        interstitial.show();
        Intent intent = FullscreenTestSupport.nextStartedIntent();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = FullscreenTestSupport.launch(intent);
        assertEquals(R.style.Theme_NorneRa_NoActionBar_Fullscreen,
                (int) ReflectionHelpers.<Integer>callInstanceMethod(activity, "getThemeResId"));
        calls.await("viewCreated");
        List<AdWebView> webViews = FullscreenTestSupport.find(activity.getWindow().getDecorView(), AdWebView.class);
        assertEquals(1, webViews.size());
        assertTrue(shadowOf(webViews.get(0)).getLastLoadDataWithBaseURL().data.length() > 0);

        activity.onBackPressed();
        calls.await("closed");
        assertTrue(activity.isFinishing());
        assertEquals("[adLoaded display, loaded, viewCreated, closed]", calls.toString());

        // A shown ad is finished: it can't be shown again.
        interstitial.show();
        calls.await("error " + AdError.INVALID_REQUEST);
    }

    @Test
    public void anErrorAnswerReachesOnError() throws Exception
    {
        FullscreenAd<AdResponse> interstitial = newInterstitial();
        interstitial.load("bad-unit");
        calls.await("error " + AdError.INVALID_REQUEST);
        assertEquals(false, interstitial.isLoaded());
    }

    @Test
    public void aLayoutShownOnItsOwnIsDismissedOnlyWhenItsScreenGoesAway() throws Exception
    {
        AdsTestSupport.register(RuntimeEnvironment.getApplication());
        CloseableLayoutHolder holder = new CloseableLayoutHolder(new CloseableLayout(RuntimeEnvironment.getApplication()),
                new CloseableLayoutHolder.CloseableLayoutListener()
                {
                    @Override public void onShow(Activity activity) { calls.add("shown"); }
                    @Override public void onDismiss() { calls.add("dismissed"); }
                    @Override public boolean isDismissable() { return true; }
                });

        AdActivity.startActivity(RuntimeEnvironment.getApplication(), AdViewFragment.createLauncher(holder).createLaunchParams());
        ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class,
                FullscreenTestSupport.nextStartedIntent()).setup();
        assertEquals("[shown]", calls.toString());
        screen.pause().stop().destroy();
        assertEquals("[shown, dismissed]", calls.toString());
    }

    @Test
    public void anAdKeepsItsSizeThroughItsJson() throws Exception
    {
        DisplayAd ad = new DisplayAd(new JSONObject("{\"size\":{\"width\":320,\"height\":50}}"), "interstitial");
        assertEquals(new Size(320, 50), new DisplayAd(ad.parseToJSON(), "interstitial").getSize());
    }
}
